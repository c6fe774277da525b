/*
 * Exercises BirthdayAddActivity: each test opens it as the create dialog's birthday action does,
 * or with edit extras, and sets its public widgets and wheels. It then accepts, removes, or checks
 * how invalid days are moved. setUp puts the store cursor on day 10, month 3, year 2049, which a
 * new editor starts from. Saved values are checked after TestSupport.resetStore; the year-digit
 * helper and the contacts provider come from the sibling editor tests.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static de.brilefen.endlesscalendar.gui.activity.edit.CustomDateEditorTest.setYear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirthdayEditorTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStore();
		app = RuntimeEnvironment.getApplication();
		CalendarStore s = CalendarStore.getInstance(app);
		// Day 10 and month 3 reappear in the saved birthdays below.
		s.day = 10; s.month = 3; s.year = 2049;
	}

	BirthdayAddActivity create() {
		// A bare host activity stands in for the screen with the create dialog; the editor is
		// built from the intent openBirthdayAdd queued, so it gets the same extras.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CreateDialogActions(host).openBirthdayAdd();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(BirthdayAddActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BirthdayAddActivity.class, next).setup().get();
	}

	Event reloaded(int i) throws Exception {
		// Reads entry i back after a store reset.
		TestSupport.resetStore();
		return CalendarStore.getInstance(app).getBirthdays().get(i);
	}

	// A new birthday with age, death date, reminder and a linked contact
	@Test
	public void newBirthdayWithEveryField() throws Exception {
		// Registers the contacts provider so the picked contact can be looked up once the result
		// arrives.
		Robolectric.setupContentProvider(SchedulingEditorTest.Contacts.class, ContactsContract.AUTHORITY);
		BirthdayAddActivity a = create();
		// a birth year after this year (the cursor's 2049) is taken back to this year
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(a.calcAgeCheckBox.isChecked());
		// The ones wheel shows the last digit of the current year, not the 9 of the cursor's year.
		assertEquals(thisYear % 10, a.yearOnesWheel.getCurrentItem());
		a.nameInput.setText("Bob");
		setYear(1990, a.yearThousandsWheel, a.yearHundredsWheel, a.yearTensWheel, a.yearOnesWheel);
		a.diedCheckBox.setChecked(true);
		setYear(2020, a.diedYearThousandsWheel, a.diedYearHundredsWheel, a.diedYearTensWheel, a.diedYearOnesWheel);
		// Wheel items are zero-based: month item 4 and day item 3 are saved as 4.5, and days item
		// 6 as 7 days before.
		a.diedMonthWheel.setCurrentItem(4);
		a.diedDayWheel.setCurrentItem(3);
		a.diedAndBirthCheckBox.setChecked(true);
		a.notifyPriorCheckBox.setChecked(true);
		a.daysWheel.setCurrentItem(6);

		// contact: the first tap asks for the permission, the next one picks
		a.pickContact(null);
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Discards whatever the first tap started before the permission was granted.
		shadowOf(a).getNextStartedActivity();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		a.pickContact(null);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri ann = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The contact URI ends in id 7, which is saved as contactId.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ann));
		assertEquals(View.VISIBLE, a.showContactButton.getVisibility());
		assertEquals("Bob", a.nameInput.getText().toString()); // a typed name is kept
		a.showContactButton.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ann, open.getData());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		assertTrue(a.isFinishing());

		Event e = reloaded(0);
		assertEquals("Bob", e.title);
		assertEquals("10.3.1990", e.birthDay + "." + e.birthMonth + "." + e.birthYear);
		assertEquals("4.5.2020", e.deathDay + "." + e.deathMonth + "." + e.deathYear);
		assertTrue(e.alsoShowBirthday);
		assertEquals(7, e.daysBefore);
		assertEquals(Long.valueOf(7), e.contactId);
	}

	// Edit without age and with an empty name, then delete with confirmation
	@Test
	public void editThenDelete() throws Exception {
		// An entry is saved first with the defaults, then reopened with edit index 1 and its own
		// date extras.
		create().onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		Event stored = CalendarStore.getInstance(app).getBirthdays().get(0);
		BirthdayAddActivity a = Robolectric.buildActivity(BirthdayAddActivity.class, new Intent(app, BirthdayAddActivity.class)
				.putExtra("edit", 1).putExtra("day", stored.birthDay).putExtra("month", stored.birthMonth)
				.putExtra("year", stored.birthYear)).setup().get();
		a.nameInput.setText("");
		a.calcAgeCheckBox.setChecked(false);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		Event e = reloaded(0);
		assertEquals(app.getString(R.string.birthdays) + " #2", e.title); // numbered by list size + 1, even when editing
		// With age calculation off, the year is saved as 0.
		assertEquals("10.3.0", e.birthDay + "." + e.birthMonth + "." + e.birthYear);
		assertEquals(1, CalendarStore.getInstance(app).getBirthdays().size());

		// Opened with only the edit index, then removed after confirming with the positive button.
		a = Robolectric.buildActivity(BirthdayAddActivity.class,
				new Intent(app, BirthdayAddActivity.class).putExtra("edit", 1)).setup().get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		TestSupport.resetStore();
		assertEquals(0, CalendarStore.getInstance(app).getBirthdays().size());

		// a new entry has nothing to delete: the editor just closes
		a = create();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		assertTrue(a.isFinishing());
	}

	// fixDayWheel: 31 April becomes the 30th; 29 February stays without a year, moves in 2023
	@Test
	public void invalidDaysAreMoved() {
		BirthdayAddActivity a = create();
		// Wheel items are zero-based: day item 30 with month item 3 is the 31st of April, moved to
		// item 29. Later, February day item 28 moves to item 27 once the year is 2023.
		a.dayWheel.setCurrentItem(30, true);
		a.monthWheel.setCurrentItem(3, true);
		assertEquals(29, a.dayWheel.getCurrentItem());
		a.calcAgeCheckBox.setChecked(false);
		a.monthWheel.setCurrentItem(1, true);
		a.dayWheel.setCurrentItem(28, true);
		assertEquals(28, a.dayWheel.getCurrentItem());
		a.calcAgeCheckBox.setChecked(true);
		setYear(2023, a.yearThousandsWheel, a.yearHundredsWheel, a.yearTensWheel, a.yearOnesWheel);
		assertEquals(27, a.dayWheel.getCurrentItem());
	}
}
