/*
 * Drives the create, share, colour/icon and delete dialogs through the real activities under
 * Robolectric, clicking views as a user would and then checking the started intents, the shared
 * CalendarStore singleton and what was saved. Every test starts from a reset store with
 * HomeActivity.selectedSection set to 6. The dialog helper looks a dialog fragment up by its tag,
 * so each test first performs the click that shows the fragment and lets the looper settle. Saved
 * state is checked by calling TestSupport.resetStore and then reading CalendarStore.getInstance
 * again.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.*;
import de.brilefen.endlesscalendar.*;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.*;
import de.brilefen.endlesscalendar.gui.activity.misc.*;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.recurrence.*;
import de.brilefen.endlesscalendar.schedule.model.*;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import java.util.Arrays;

import static de.brilefen.endlesscalendar.gui.events.CalendarSectionsTest.*;
import static de.brilefen.endlesscalendar.gui.events.ListSectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The create, share and colour/icon dialogs, opened from the sections as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Application context from Robolectric, used for the store, the system services and the cache
     * directory.
     */
    Context ctx;
    /**
     * The store singleton that the activities also read, so tests steer them by writing its year,
     * month and day fields directly.
     */
    CalendarStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        // The field is static, so it is set before each activity is built; otherwise the value
        // left by an earlier test would carry over.
        HomeActivity.selectedSection = 6;
        ctx = RuntimeEnvironment.getApplication();
        store = CalendarStore.getInstance(ctx);
    }

    /**
     * Fails with the tag as its message when no fragment with that tag was added, so a dialog that
     * never opened is named in the failure.
     */
    static Dialog dialog(HomeActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    /**
     * Formats without zero padding and with the month as stored, so 12 March 2025 becomes
     * "2025-3-12", the form the assertions compare against.
     */
    static String day(CalendarDate d) {
        return d.getYear() + "-" + d.getMonth() + "-" + d.getDayOfMonth();
    }

    /** Opens the create dialog by the month section's add button and picks a row. */
    static Intent create(HomeActivity a, int row) {
        a.findViewById(R.id.add_button).performClick();
        settle();
        dialog(a, "create_dialog").findViewById(row).performClick();
        settle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void createDialogRowsOpenTheirEditorsWithTheCursorDate() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        store.year = 2025;
        store.month = 3;
        // A day of -1 means no day is picked; tapping day 12 below sets it, as the next assertion
        // shows.
        store.day = -1;
        a.findViewById(R.id.navMonthly).performClick();
        settle();
        MonthCalendarView cv = a.findViewById(R.id.calendarview);
        tapDay(cv, 12);
        assertEquals(12, store.day);

        // The birthday editor receives the picked day and month as int extras, not as a date
        // object.
        Intent i = create(a, R.id.new_birthday);
        assertEquals(BirthdayAddActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(12, i.getIntExtra("day", 0));
        assertEquals(3, i.getIntExtra("month", 0));
        i = create(a, R.id.new_custom);
        assertEquals(CustomDateAddActivity.class.getName(), i.getComponent().getClassName());
        // The custom and range rows differ in the endDate extra: false for a single date, true for
        // a range.
        assertFalse(i.getBooleanExtra("endDate", true));
        assertEquals(2025, i.getIntExtra("year", 0));
        assertTrue(create(a, R.id.new_range).getBooleanExtra("endDate", false));

        i = create(a, R.id.new_once);
        assertEquals(SchedulingEditorActivity.class.getName(), i.getComponent().getClassName());
        // Schedule rows put no date into the intent; they place a new schedule in
        // store.selectedSchedule, and its first rule carries the picked date.
        Rule r = store.selectedSchedule.rules.get(0);
        assertEquals("2025-3-12", day(((OnceRule) r).getDate()));
        create(a, R.id.new_daily);
        assertTrue(store.selectedSchedule.rules.get(0) instanceof DailyRule);
        assertEquals("2025-3-12", day(store.selectedSchedule.rules.get(0).getStartDate()));
        create(a, R.id.new_weekly);
        WeeklyRule w = (WeeklyRule) store.selectedSchedule.rules.get(0);
        // 12 March 2025 is a Wednesday: Monday-based index 2
        assertTrue(w.isDayActive(2));
        // Only the picked weekday is switched on; Monday at index 0 stays off.
        assertFalse(w.isDayActive(0));
        create(a, R.id.new_monthly);
        assertEquals(12, ((MonthlyRule) store.selectedSchedule.rules.get(0)).getDayOfMonth());
        create(a, R.id.new_yearly);
        assertTrue(store.selectedSchedule.rules.get(0) instanceof YearlyScheduling);
        assertEquals("2025-3-12", day(store.selectedSchedule.rules.get(0).getStartDate()));

        i = create(a, R.id.new_clipboard);
        // The clipboard, text and voice rows all open the same text input screen and are told
        // apart only by their boolean extras.
        assertEquals(TextInputActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("clipboard", false));
        i = create(a, R.id.new_text);
        assertFalse(i.getBooleanExtra("clipboard", false) || i.getBooleanExtra("voice", false));
        assertTrue(create(a, R.id.new_voice).getBooleanExtra("voice", false));

        // no day picked any more: the editors fall back to today
        tapDay(cv, 12);
        // Tapping the picked day a second time clears the pick, leaving store.day below 1.
        assertTrue(store.day < 1);
        CalendarDate today = new CalendarDate();
        i = create(a, R.id.new_birthday);
        assertEquals(today.getDayOfMonth(), i.getIntExtra("day", 0));
        assertEquals(today.getMonth(), i.getIntExtra("month", 0));
    }

    /** Opens the share dialog of the first schedule row by its popup. */
    static Dialog share(HomeActivity a) {
        ListView lv = a.findViewById(R.id.schedules);
        row(lv, 0).findViewById(R.id.popup_menu).performClick();
        popup(R.id.share);
        return dialog(a, "share_dialog");
    }

    @Test
    public void shareDialogTextLinkClipboardSendAndEmailWithIcs() throws Exception {
        // The meeting lies four days ahead at 10:00 and runs 90 minutes, so it has an upcoming
        // occurrence to share.
        CalendarDate soon = new CalendarDate();
        soon.addDays(4);
        OnceRule once = new OnceRule(soon.getYear(), soon.getMonth(), soon.getDayOfMonth(), 10, 0);
        once.durationMinutes = 90;
        Schedule meeting = new Schedule(ctx);
        meeting.title = "Team meeting";
        meeting.addRule(once);
        meeting.attendees.add(new Attendee(1, "Ann", "ann@example.org"));
        meeting.attendees.add(new Attendee(2, "Bob", "bob@example.org"));
        // Ann's address appears twice and the last attendee has an empty one; the e-mail check
        // expects both to be dropped, leaving two recipients in insertion order.
        meeting.attendees.add(new Attendee(3, "Ann again", "ann@example.org"));
        meeting.attendees.add(new Attendee(4, "No mail", ""));
        // Saved before the activity is built, so the schedules section lists it when opened.
        store.addAndSaveDate(ctx, meeting);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.navScheduling).performClick();
        settle();

        Dialog d = share(a);
        TextView preview = d.findViewById(R.id.tvPreview);
        assertTrue(preview.getText().toString().contains("Team meeting"));
        // The link option switches the preview to the deep link for the occurrence found from now.
        d.findViewById(R.id.opLink).performClick();
        String link = preview.getText().toString();
        assertEquals(DeepLinks.scheduleLink(meeting, meeting.findOccurrence(new CalendarDate())), link);
        d.findViewById(R.id.btnClipboard).performClick();
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ctx.getString(R.string.clipboarded), ShadowToast.getTextOfLatestToast());

        // The dialog is opened again before each button, so each action starts from a freshly
        // shown dialog.
        d = share(a);
        d.findViewById(R.id.btnSendVia).performClick();
        // Send-via wraps the plain-text share in a chooser, so the real intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Team meeting"));

        d = share(a);
        d.findViewById(R.id.btnEmail).performClick();
        // E-mail also goes through a chooser, but it carries an HTML body, the attendee addresses,
        // the subject and an ICS attachment.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals(Arrays.asList("ann@example.org", "bob@example.org"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Team meeting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Team meeting"));
        Uri ics = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.brilefen.endlesscalendar.service.CalendarContentProvider", ics.getAuthority());
        // Exactly one calendar*.ics file must exist in the cache directory, and the attachment
        // URI's path must end with its name.
        java.io.File[] files = ctx.getCacheDir().listFiles((dir, n) -> n.startsWith("calendar") && n.endsWith(".ics"));
        assertEquals(1, files.length);
        assertTrue(ics.getPath().endsWith(files[0].getName()));
        // The attachment is read as UTF-8 and checked for iCalendar fields, not compared in full.
        String body = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(body.contains("SUMMARY:Team meeting"));
        assertTrue(body.contains("BEGIN:VEVENT"));
        assertTrue(body.contains("DTSTART:"));

        // a custom date has no schedule: no e-mail button
        store.getCustomDates().add(date("Wedding", 10, 6, 2000, false, 0, 0, 0));
        // The year is set before switching sections so the custom-day list is built for 2025.
        store.year = 2025;
        a.findViewById(R.id.navCustomDay).performClick();
        settle();
        row((ListView) a.findViewById(R.id.items), 0).findViewById(R.id.popup_menu).performClick();
        popup(R.id.share);
        assertEquals(View.GONE, dialog(a, "share_dialog").findViewById(R.id.btnEmail).getVisibility());
    }

    @Test
    public void colorIconDialogHandsBackColourAndIconOrNothingOnCancel() throws Exception {
        Schedule gym = new Schedule(ctx);
        gym.title = "Gym";
        gym.addRule(new DailyRule());
        Schedule dentist = new Schedule(ctx);
        dentist.title = "Dentist";
        dentist.addRule(new DailyRule());
        store.addDate(ctx, gym);
        store.addDate(ctx, dentist);
        store.saveDates(ctx);
        // The lowercase query "gym" still matches the title "Gym", and Dentist must not match; the
        // change menu item therefore edits Gym only, as the assertions on Dentist confirm.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra("query", "gym");
        SearchActivity a = Robolectric.buildActivity(
                SearchActivity.class, search).setup().get();
        settle();

        // Gym's original colour and Dentist's original icon are kept to prove that cancel changes
        // nothing and that OK leaves Dentist alone.
        int colour = gym.colorIndex, icon = dentist.iconIndex;
        a.onOptionsItemSelected(new RoboMenuItem(R.id.change));
        settle();
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("color_icon_dialog")).getDialog();
        d.findViewById(R.id.color9).performClick();
        // A colour is picked and then cancelled; Gym's colour index must be unchanged.
        d.findViewById(R.id.btnCancel).performClick();
        settle();
        assertEquals(colour, gym.colorIndex);

        a.onOptionsItemSelected(new RoboMenuItem(R.id.change));
        settle();
        d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("color_icon_dialog")).getDialog();
        d.findViewById(R.id.color4).performClick();
        d.findViewById(R.id.icon7).performClick();
        // The picked colour swatch shows "X" as its selection mark.
        assertEquals("X", ((TextView) d.findViewById(R.id.color4)).getText().toString());
        d.findViewById(R.id.btnOK).performClick();
        settle();
        // The indexes handed back match the numbers in the clicked view ids: color4 gives 4, icon7
        // gives 7.
        assertEquals(4, gym.colorIndex);
        assertEquals(7, gym.iconIndex);
        assertEquals(icon, dentist.iconIndex);
        TestSupport.resetStore();
        // After the reload, Gym must have saved icon 7, and every other schedule, here only
        // Dentist, keeps Dentist's original icon.
        for (Schedule s : CalendarStore.getInstance(ctx).getDates())
            assertEquals(s.title, s.title.equals("Gym") ? 7 : icon, s.iconIndex);
    }

    @Test
    public void deleteDialogRemovesOneRuleOrTheWholeScheduleAndSaves() throws Exception {
        // Course has two rules: a daily one on 1–2 March 2025 at 18:00 and a single one on 20
        // March, so deleting from each day takes a different path.
        DailyRule daily = new DailyRule();
        daily.setStartDate(2025, 3, 1);
        daily.setEndDate(2025, 3, 2);
        daily.setTime(18, 0);
        Schedule course = new Schedule(ctx);
        course.title = "Course";
        course.addRule(daily);
        course.addRule(new OnceRule(2025, 3, 20, 9, 0));
        store.addAndSaveDate(ctx, course);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        store.year = 2025;
        store.month = 3;
        store.day = -1;
        a.findViewById(R.id.navMonthly).performClick();
        settle();

        agendaPopup(a, rowOf(a, "Course", 20), R.id.delete);
        // Declining the confirmation leaves both rules in place.
        confirm(false);
        assertEquals(2, course.rules.size());
        agendaPopup(a, rowOf(a, "Course", 20), R.id.delete);
        // Confirming on the 20 March row removes only that OnceRule; the schedule stays with its
        // daily rule.
        confirm(true);
        assertEquals(1, course.rules.size());
        for (CalendarDay c : agenda(a)) assertNotEquals(20, c.day);
        // Reloading shows that the removal was saved, not just applied in memory.
        TestSupport.resetStore();
        assertEquals(1, CalendarStore.getInstance(ctx).getDates().get(0).rules.size());

        // The store is fetched again after the reset, so the cursor fields are set on the instance
        // in use now.
        store = CalendarStore.getInstance(ctx);
        store.year = 2025;
        store.month = 3;
        store.day = -1;
        a.findViewById(R.id.navMonthly).performClick();
        settle();
        agendaPopup(a, rowOf(a, "Course", 1), R.id.delete);
        // With one rule left, deleting it removes the whole schedule, so the store has no dates
        // and the agenda has no Course row.
        confirm(true);
        assertTrue(store.getDates().isEmpty());
        assertTrue(agenda(a).stream().noneMatch(c -> c.title.contains("Course")));
    }
}
