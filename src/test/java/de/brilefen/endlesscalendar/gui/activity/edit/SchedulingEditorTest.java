/*
 * Robolectric tests for the scheduling editor. Each test opens the editor in one of two ways:
 * through a CreateDialogActions action run on a plain host activity (create), or directly with
 * store().selectedSchedule set beforehand. It then sets form widgets, saves through the accept
 * menu item and reads the schedule back after TestSupport.resetStore to check what was kept. setUp
 * empties the store and the default preferences and puts the store's date cursor on 10 March 2049
 * 9:30, so every expected date and time below is derived from that cursor.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulingEditorTest {

	Application app;
	/**
	 * Read from the system clock; year wheels are indexed relative to it, so a fixed year becomes
	 * wheel item year - thisYear + 100.
	 */
	int thisYear = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStore();
		app = RuntimeEnvironment.getApplication();
		// Clearing preferences keeps a setting changed by one test, such as combineSameNames, from
		// reaching the next; sameNamesMergeOrSplit relies on the cleared state merging equal
		// names.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		// the date cursor of the section the user came from: 10 March 2049 (a Wednesday), 9:30
		CalendarStore s = store();
		// New rules take their start date and time from these fields, e.g. the daily rule's start
		// 2049-3-10 and the weekly rule's 9:30.
		s.day = 10; s.month = 3; s.year = 2049; s.hour = 9; s.minute = 30;
	}

	CalendarStore store() {
		// Looked up on every call, so code after TestSupport.resetStore reads whatever instance
		// getInstance returns at that point rather than an older reference.
		return CalendarStore.getInstance(app);
	}

	/** Runs a create-dialog action from a section and opens the editor with the intent it sent. */
	SchedulingEditorActivity create(Consumer<CreateDialogActions> action) {
		// The action only starts an intent on the host; getNextStartedActivity captures that
		// intent, and the editor is then built from it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		action.accept(new CreateDialogActions(host));
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(SchedulingEditorActivity.class.getName(), next.getComponent().getClassName());
		// Kept in the controller field so a test can drive the editor's lifecycle later, as
		// onceWholeDayWithLengthAndDefaultName does.
		controller = Robolectric.buildActivity(SchedulingEditorActivity.class, next).setup();
		return controller.get();
	}

	/**
	 * Holds only the editor from the most recent create call; editors built directly with
	 * Robolectric.buildActivity are not stored here.
	 */
	ActivityController<SchedulingEditorActivity> controller;

	static void idle() {
		// Runs work posted to the main looper, such as fragment transactions, so dialogs and
		// spinner selections take effect before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog(SchedulingEditorActivity a, String tag) {
		idle();
		// The tag must belong to a shown fragment; an unknown tag gives null from
		// findFragmentByTag and a NullPointerException on getDialog.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static int dur(int minutes) {
		// Turns a minute count into its wheel item; List.indexOf yields -1 if the value is not
		// among the offered durations.
		return PickerOptions.durationValues().indexOf(minutes);
	}

	/** Reloads the store from its files. */
	Schedule reloaded(int i) throws Exception {
		TestSupport.resetStore();
		// Index i follows the order of getDates, which in these tests matches the order schedules
		// were saved.
		return store().getDates().get(i);
	}

	static String ymd(CalendarDate d) {
		// No zero padding, and months appear 1-based as set in setUp, e.g. "2049-3-8".
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDayOfMonth();
	}

	static void save(SchedulingEditorActivity a) {
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		// A save that leaves the activity open fails the test here, before anything is read back.
		assertTrue(a.isFinishing());
	}

	// Weekly schedule with every field of the form
	@Test
	public void weeklyScheduleSavesEveryField() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Gym");
		// Friday is added to the Wednesday taken from the cursor date.
		a.fridayCheck.setChecked(true);
		// Item 1 gives a week interval of 2, asserted below.
		a.weeksWheel.setCurrentItem(1, true);
		a.hasEndCheck.setChecked(true);
		// With the formula above this selects 2049; month item 5 and day item 29 are zero-based,
		// giving 30 June 2049.
		a.customEndYearWheel.setCurrentItem(2049 - thisYear + 100, true);
		a.customEndMonthWheel.setCurrentItem(5, true);
		a.customEndDayWheel.setCurrentItem(29, true);
		a.durationHourWheel.setCurrentItem(1, true);
		// Hour item 1 and minute item 6 give the asserted 90 minutes, so the minute wheel moves in
		// 5-minute steps: 60 + 6 × 5.
		a.durationMinuteWheel.setCurrentItem(6, true);
		a.notifyCheck.setChecked(true);
		// The three remember wheels set below give the three saved offsets, in wheel order.
		a.reminderAdd(null);
		a.reminderAdd(null);
		a.reminderAdd(null); // a fourth row is not offered
		a.rememberWheel.setCurrentItem(dur(15));
		a.remember2Wheel.setCurrentItem(dur(60));
		a.remember3Wheel.setCurrentItem(dur(1440));
		a.alarmCheck.setChecked(true);
		// The alarm wheel's value is saved as offsetMinutes.
		a.alarmWheel.setCurrentItem(dur(10));
		a.findViewById(R.id.color_icon).performClick();
		Dialog d = dialog(a, "color_icon_dialog");
		// color3 and icon5 are saved as colorIndex 3 and iconIndex 5 once btnOK confirms.
		d.findViewById(R.id.color3).performClick();
		d.findViewById(R.id.icon5).performClick();
		d.findViewById(R.id.btnOK).performClick();
		a.noteEdit.setText("bring towel");
		a.showFollowingCheck.setChecked(false);
		a.showHintCheck.setChecked(false);
		// The three boxes map to active (false), visible (false) and skipHolidays (true) in the
		// saved schedule.
		a.noHolidaysCheck.setChecked(true);
		save(a);

		Schedule s = reloaded(0);
		assertEquals(1, store().getDates().size());
		assertEquals("Gym", s.title);
		WeeklyRule r = (WeeklyRule) s.rules.get(0);
		// Weekday indexes start at Monday = 0, so 2 is the Wednesday from the cursor and 4 is the
		// Friday checked above.
		assertTrue(r.isDayActive(2) && r.isDayActive(4) && !r.isDayActive(0));
		assertEquals(2, r.getWeekInterval());
		assertEquals("2049-3-8", ymd(r.getStartDate())); // anchored on its Monday
		assertEquals("2049-6-30", ymd(r.getEndDate()));
		// Hour and minute come from the cursor, not from any wheel set here.
		assertEquals(9, r.hour);
		assertEquals(30, r.minute);
		assertEquals(90, r.durationMinutes);
		assertEquals(Arrays.asList(15, 60, 1440), s.getReminderOffsets());
		assertTrue(s.enabled);
		assertEquals(10, s.offsetMinutes);
		assertEquals(3, s.colorIndex);
		assertEquals(5, s.iconIndex);
		assertEquals("bring towel", s.note);
		assertFalse(s.active);
		assertFalse(s.visible);
		assertTrue(s.skipHolidays);
	}

	// One-time whole-day rule with a length in days, and an empty name
	@Test
	public void onceWholeDayWithLengthAndDefaultName() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addOnceSchedule);
		// a new schedule opens with the time and date wheels shown and reminders on
		assertEquals(View.VISIBLE, a.hourWheel.getVisibility());
		assertEquals(View.VISIBLE, a.dayWheel.getVisibility());
		assertTrue(a.notifyCheck.isChecked());
		// A new schedule has no exclusions, so the exception list stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.exception_list).getVisibility());
		// back from a picker (stopped and started again), the wheels stay shown
		controller.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, a.hourWheel.getVisibility());
		assertEquals(View.VISIBLE, a.dayWheel.getVisibility());
		a.wholeDayCheck.setChecked(true);
		// Duration item 2 means three whole days, saved as 3 × 1440 minutes.
		a.durationWheel.setCurrentItem(2, true);
		// Zero-based day item 19 is the 20th of the cursor's month.
		a.dayWheel.setCurrentItem(19, true);
		save(a);

		Schedule s = reloaded(0);
		// An empty name gets the default scheduling text; with the store emptied in setUp the
		// number is #1.
		assertEquals(app.getString(R.string.scheduling) + " #1", s.title);
		OnceRule r = (OnceRule) s.rules.get(0);
		assertEquals("2049-3-20", ymd(r.getDate()));
		assertEquals(3 * 1440, r.durationMinutes);
	}

	// Daily, monthly and yearly rules from their wheels, and the upcoming-dates table
	@Test
	public void dailyMonthlyYearlyRulesFromTheForm() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addDailySchedule);
		a.nameEdit.setText("Pills");
		// Item 2 gives a day step of 3.
		a.daysWheel.setCurrentItem(2, true);
		save(a);

		a = create(CreateDialogActions::addMonthlySchedule);
		a.nameEdit.setText("Rent");
		a.atWeekdayRadio.setChecked(true);
		// setChecked does not fire a click listener; performClick does, and on an already checked
		// radio button it leaves it checked.
		a.atWeekdayRadio.performClick();
		a.monthlyWeekWheel.setCurrentItem(1, true);   // second
		a.monthlyWeekdayWheel.setCurrentItem(0, true); // Monday
		// the first upcoming date lies on or after the start date (the 2nd Monday of March 2049 is the 8th)
		a.schedulesTable.getChildAt(0).performClick();
		// The second Monday of March lies before the 10 March start, so the tapped first date is
		// the second Monday of April, 2049-4-12; the tap puts it in the rule's excludedDates, read
		// back at the end.
		CalendarDate first = a.cachedPlan.rules.get(0).excludedDates.get(0);
		assertEquals("2049-4-12", ymd(first));
		save(a);

		a = create(CreateDialogActions::addYearlySchedule);
		a.nameEdit.setText("Tax");
		// Item 1 gives a yearly interval of 2.
		a.yearsWheel.setCurrentItem(1, true);
		save(a);

		TestSupport.resetStore();
		// The three names differ, so each save makes a separate schedule, in save order.
		assertEquals(3, store().getDates().size());
		DailyRule daily = (DailyRule) store().getDates().get(0).rules.get(0);
		assertEquals(3, daily.getDayStep());
		// The daily rule starts on the cursor date itself.
		assertEquals("2049-3-10", ymd(daily.getStartDate()));
		MonthlyRule monthly = (MonthlyRule) store().getDates().get(1).rules.get(0);
		assertTrue(monthly.isModeWeekday());
		assertEquals(1, monthly.getOrdinal());
		assertEquals(0, monthly.getWeekday());
		assertEquals(1, monthly.excludedDates.size());
		YearlyScheduling yearly = (YearlyScheduling) store().getDates().get(2).rules.get(0);
		assertEquals(2, yearly.getInterval());
	}

	// Add a rule through the create dialog, step, copy, delete one rule, delete the schedule
	@Test
	public void severalRulesAddStepCopyDelete() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Team");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		// The new_daily button adds a second rule to the edited schedule instead of opening a new
		// one.
		dialog(a, "create_dialog").findViewById(R.id.new_daily).performClick();
		assertEquals(2, a.cachedPlan.rules.size());
		assertTrue(a.cachedPlan.rules.get(1) instanceof DailyRule);
		// The position text reads current / total; the added rule is shown as 2 of 2.
		assertEquals("2 / 2", a.positionText.getText().toString());
		a.findViewById(R.id.prev).performClick();
		assertEquals("1 / 2", a.positionText.getText().toString());
		a.findViewById(R.id.prev).performClick(); // wraps to the last rule
		// planIndex is zero-based, so 1 after the wrap is the second rule.
		assertEquals(1, a.planIndex);
		a.navSpinner.setSelection(0);
		// The spinner's selection callback only runs once the looper is idled.
		idle();
		assertEquals(0, a.planIndex);

		// copy: the original is saved and the editor restarts on a copy of the current rule
		a.onOptionsItemSelected(new RoboMenuItem(R.id.copy));
		assertEquals(SchedulingEditorActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The copy in selectedSchedule holds only the rule shown at the time (index 0, the weekly
		// one).
		Schedule copy = store().selectedSchedule;
		assertEquals(1, copy.rules.size());
		assertTrue(copy.rules.get(0) instanceof WeeklyRule);
		// The original was stored with both rules before the copy started.
		assertEquals(2, reloaded(0).rules.size());

		// delete one rule of two: asks, removes only that rule, stays open
		store().selectedSchedule = store().getDates().get(0);
		a = Robolectric.buildActivity(SchedulingEditorActivity.class,
				new Intent(app, SchedulingEditorActivity.class).putExtra("planIndex", 1)).setup().get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		assertEquals(1, reloaded(0).rules.size());
		assertTrue(store().getDates().get(0).rules.get(0) instanceof WeeklyRule);

		// delete the whole schedule: "no" keeps it, "yes" removes it and closes
		store().selectedSchedule = store().getDates().get(0);
		// With one rule left, remove now asks about the whole schedule.
		a = Robolectric.buildActivity(SchedulingEditorActivity.class).setup().get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, store().getDates().size());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Reloading checks that the deletion reached the stored data, not only the editor.
		TestSupport.resetStore();
		assertEquals(0, store().getDates().size());
	}

	// Renaming one rule of several splits it off; with "rename all" the schedule keeps both
	@Test
	public void renameOneRuleOrAll() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Team");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		dialog(a, "create_dialog").findViewById(R.id.new_daily).performClick();
		// Saved as one schedule "Team" with a weekly and a daily rule.
		save(a);
		store().selectedSchedule = store().getDates().get(0);
		a = Robolectric.buildActivity(SchedulingEditorActivity.class,
				new Intent(app, SchedulingEditorActivity.class).putExtra("planIndex", 1)).setup().get();
		a.nameEdit.setText("Walk");
		// The rename-all box is shown here, where the schedule has two rules.
		assertEquals(View.VISIBLE, a.allDayCheck.getVisibility());
		save(a);
		TestSupport.resetStore();
		// Renaming only the daily rule moved it into a new "Walk" schedule at the end of the list,
		// while "Team" keeps the weekly rule.
		assertEquals(2, store().getDates().size());
		assertEquals("Team", store().getDates().get(0).title);
		assertTrue(store().getDates().get(0).rules.get(0) instanceof WeeklyRule);
		assertEquals("Walk", store().getDates().get(1).title);
		assertTrue(store().getDates().get(1).rules.get(0) instanceof DailyRule);

		a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Choir");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.add));
		dialog(a, "create_dialog").findViewById(R.id.new_yearly).performClick();
		save(a);
		// "Choir" is the third schedule, after "Team" and "Walk".
		store().selectedSchedule = store().getDates().get(2);
		a = Robolectric.buildActivity(SchedulingEditorActivity.class).setup().get();
		a.nameEdit.setText("Chorus");
		// With rename-all checked, the new title covers the whole schedule, so both rules stay
		// together.
		a.allDayCheck.setChecked(true);
		save(a);
		Schedule s = reloaded(2);
		assertEquals("Chorus", s.title);
		assertEquals(2, s.rules.size());
	}

	// A tap on an upcoming date excludes it, a tap on an excluded one restores it
	@Test
	public void excludeAndRestoreUpcomingDates() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Gym");
		TableLayout upcoming = a.schedulesTable;
		// A new weekly schedule lists ten upcoming dates.
		assertEquals(10, upcoming.getChildCount());
		upcoming.getChildAt(0).performClick();
		// The second tap goes through a.schedulesTable again; its first row is now 17 March, since
		// 10 March is excluded.
		a.schedulesTable.getChildAt(0).performClick();
		assertEquals(2, a.exceptionsTable.getChildCount());
		// Excluded dates are listed in red.
		assertEquals(android.graphics.Color.RED,
				((TextView) ((android.view.ViewGroup) a.exceptionsTable.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
		a.exceptionsTable.getChildAt(0).performClick(); // restores 10 March
		assertEquals(1, a.exceptionsTable.getChildCount());
		save(a);

		Rule r = reloaded(0).rules.get(0);
		// After restoring 10 March, only 17 March stays excluded.
		assertEquals(1, r.excludedDates.size());
		CalendarDate x = r.excludedDates.get(0);
		assertEquals("2049-3-17", ymd(x));
		assertEquals(10, r.nextDate(app, new CalendarDate(2049, 3, 1), false).getDayOfMonth());
		// Occurrences from 1 March are the 10th and then the 24th, because the 17th is skipped.
		CalendarDate second = r.getOccurrences(2, app, new CalendarDate(2049, 3, 1), false).get(1);
		assertEquals(24, second.getDayOfMonth());
	}

	/** Contacts provider input: contact 7 "Ann" with one e-mail address. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * URIs whose path contains "emails" get one address row, paths starting with /data get an
		 * empty cursor, and every other query returns contact 7 "Ann".
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.getPath().contains("emails")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS });
				c.addRow(new Object[] { "ann@example.org" });
				return c;
			}
			if (uri.getPath().startsWith("/data"))
				return new MatrixCursor(new String[] { "_id" });
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { 7, "Ann" });
			return c;
		}
		/**
		 * Writes and type lookups do nothing; the tests only read.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	// Pick a contact, open it, send the invitation, remove it
	@Test
	public void attendeesPickOpenMailRemove() throws Exception {
		// Registered under the contacts authority so the editor's contact queries reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Party");
		// without the contacts permission the first tap only asks for it
		a.findViewById(R.id.addParticipant).performClick();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(a).getNextStartedActivity(); // the permission request
		// The tap before the grant added no attendee.
		assertEquals(0, a.cachedPlan.attendees.size());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		a.findViewById(R.id.addParticipant).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The contact URI ends in 7, matching the _id row the provider returns.
		Uri ann = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ann));
		a.findViewById(R.id.addParticipant).performClick();
		// A second pick of the same contact, to check it is not added twice.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(ann));
		assertEquals(1, a.participantsLayout.getChildCount()); // the same name is not listed twice
		View row = a.participantsLayout.getChildAt(0);
		// The address comes from the provider's "emails" branch.
		assertEquals("ann@example.org", ((TextView) row.findViewById(R.id.email)).getText().toString());
		// Tapping the name opens the contact's own URI.
		row.findViewById(R.id.name).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ann, open.getData());
		a.findViewById(R.id.sendMail).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		// sendMail wraps a send intent in a chooser; the attendee addresses travel in EXTRA_EMAIL.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ann@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		save(a);
		Schedule s = reloaded(0);
		assertEquals(1, s.attendees.size());
		assertEquals("Ann", s.attendees.get(0).name);
		// The contact id saved is the 7 from the picked URI.
		assertEquals(Integer.valueOf(7), s.attendees.get(0).contactId);

		store().selectedSchedule = s;
		a = Robolectric.buildActivity(SchedulingEditorActivity.class).setup().get();
		// The row's remove button deletes the attendee, and the saved schedule has none.
		a.participantsLayout.getChildAt(0).findViewById(R.id.remove).performClick();
		assertEquals(0, a.participantsLayout.getChildCount());
		save(a);
		assertEquals(0, reloaded(0).attendees.size());
	}

	// Notification sound opens the channel settings; the alarm tone comes back from the picker
	@Test
	public void soundAndAlarmTone() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Wake");
		a.notifyCheck.setChecked(false);
		// Opening the sound settings also turns notifications on and targets this app's schedule
		// channel.
		a.sound(null);
		assertTrue(a.notifyCheck.isChecked());
		Intent ch = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, ch.getAction());
		assertEquals("de.brilefen.endlesscalendar.schedule", ch.getStringExtra(Settings.EXTRA_CHANNEL_ID));

		// Choosing an alarm tone also checks the alarm box before the ringtone picker opens.
		a.alarmtone(null);
		assertTrue(a.alarmCheck.isChecked());
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		// a cancelled picker changes nothing
		shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertNull(a.cachedPlan.ringtoneUri);
		a.alarmtone(null);
		// Only a RESULT_OK answer stores the picked URI, which is then saved with the schedule.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		save(a);
		Schedule s = reloaded(0);
		assertEquals(tone, s.ringtoneUri);
		assertTrue(s.enabled);
	}

	// combineSameNames on: a schedule saved under a taken name (any case, spaces) joins it; off: rules split apart
	@Test
	public void sameNamesMergeOrSplit() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Gym");
		a.noteEdit.setText("a");
		save(a);
		a = create(CreateDialogActions::addDailySchedule);
		// Matches "Gym" despite case and spaces: the merged schedule keeps the first title, joins
		// notes with ", " and takes the newer color.
		a.nameEdit.setText(" gym ");
		a.noteEdit.setText("b");
		a.findViewById(R.id.color_icon).performClick();
		Dialog d = dialog(a, "color_icon_dialog");
		d.findViewById(R.id.color4).performClick();
		d.findViewById(R.id.btnOK).performClick();
		save(a);
		Schedule s = reloaded(0);
		assertEquals(1, store().getDates().size());
		assertEquals("Gym", s.title);
		assertEquals(2, s.rules.size());
		assertEquals("a, b", s.note);
		assertEquals(4, s.colorIndex);

		// With combining off, reopening and saving the merged schedule splits its rules into
		// separate schedules that both keep the title "Gym".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("combineSameNames", false).commit();
		store().selectedSchedule = s;
		a = Robolectric.buildActivity(SchedulingEditorActivity.class).setup().get();
		save(a);
		TestSupport.resetStore();
		assertEquals(2, store().getDates().size());
		assertTrue(store().getDates().get(0).rules.get(0) instanceof WeeklyRule);
		assertTrue(store().getDates().get(1).rules.get(0) instanceof DailyRule);
		assertEquals("Gym", store().getDates().get(1).title);
	}

	// form branches: a weekly rule keeps its start weekday when all boxes are cleared, a timed rule
	// lasts at least 5 minutes, reminders go with the notify box
	@Test
	public void formBranches() throws Exception {
		SchedulingEditorActivity a = create(CreateDialogActions::addWeeklySchedule);
		a.nameEdit.setText("Run");
		a.wednesdayCheck.setChecked(false);
		// Clearing the only checked weekday is refused, so the start weekday stays checked.
		assertTrue(a.wednesdayCheck.isChecked());
		a.durationHourWheel.setCurrentItem(0);
		// A zero duration is saved as the 5-minute minimum.
		a.durationMinuteWheel.setCurrentItem(0);
		a.notifyCheck.setChecked(true);
		// Even with the count field forced to 0, the saved schedule keeps exactly the one offset
		// from the first wheel.
		a.reminderCount = 0;
		a.rememberWheel.setCurrentItem(dur(30));
		save(a);
		Schedule s = reloaded(0);
		assertTrue(((WeeklyRule) s.rules.get(0)).isDayActive(2));
		assertEquals(5, s.rules.get(0).durationMinutes);
		assertEquals(Arrays.asList(30), s.getReminderOffsets());

		store().selectedSchedule = s;
		a = Robolectric.buildActivity(SchedulingEditorActivity.class).setup().get();
		// A schedule with one saved offset reopens with one reminder row.
		assertEquals(1, a.reminderCount);
		a.reminderAdd(null);
		a.reminderReduce(null);
		a.reminderReduce(null); // the first row stays
		// One add and two reduces leave only the first row, so the second container is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.reminder_container2).getVisibility());
		// With notifications off, no reminder offsets are saved.
		a.notifyCheck.setChecked(false);
		save(a);
		assertTrue(reloaded(0).getReminderOffsets().isEmpty());
	}
}
