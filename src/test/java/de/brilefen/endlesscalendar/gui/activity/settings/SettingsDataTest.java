/*
 * Exercises the data jobs of SettingsActivity by tapping its preference rows as a user would.
 * External storage is mounted and the storage and contacts permissions are granted, unless a test
 * withdraws them. The helpers build birthdays and one-time schedules relative to today and read
 * and write files in the EndlessCalendar folder on external storage. A fake contacts provider
 * serves the contact rows. Most tests set up the store, run a job, then reset and reload the store
 * so the checks see the files the job wrote.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Data jobs of the settings screen: export, import, combine same names, delete old, contact birthdays. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {
    Application app;
    CalendarStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        store = CalendarStore.getInstance(app);
        // Mounted storage and granted permissions are the defaults. Individual tests change them
        // to reach the read-only, removed and denied branches.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Builds the settings screen, then lets TestSupport.idle run pending work, with the argument
     * passed as given, before any row is tapped.
     */
    static SettingsActivity open() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idle(20);
        return a;
    }

    /** Taps the preference's row in the settings list, as the user does. */
    static void click(SettingsActivity a, String key) {
        ListView lv = a.getListView();
        ListAdapter ad = lv.getAdapter();
        // Rows are matched by identity against the Preference object. A key with no row fails the
        // test rather than doing nothing.
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) == a.findPreference(key)) {
                lv.performItemClick(null, i, ad.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail("no row " + key);
    }

    /** Opens a list preference and picks the entry with the given value. */
    static void choose(SettingsActivity a, String key, String value) {
        click(a, key);
        // findIndexOfValue turns a stored value such as "7" into its position among the dialog's
        // entries. An unknown value gives -1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) a.findPreference(key)).findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button on the latest alert dialog, then drains the looper so the click's effects
     * are visible.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Event person(String title, int y, int m, int d) {
        Event e = new Event();
        e.title = title; e.birthYear = y; e.birthMonth = m; e.birthDay = d;
        return e;
    }

    /**
     * Creates a one-time schedule at 10:00 on today plus daysFromNow; a negative value gives a
     * past day, so -30 is a month back. Calendar.MONTH counts from zero, hence the +1.
     */
    public static Schedule once(String title, int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        Schedule s = new Schedule(RuntimeEnvironment.getApplication());
        s.title = title;
        s.addRule(new OnceRule(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 10, 0));
        return s;
    }

    static String read(File f) throws Exception {
        // With "\\A" as the delimiter, Scanner returns the whole file as one token. An empty file
        // has no token, so the method returns an empty string.
        try (Scanner sc = new Scanner(f).useDelimiter("\\A")) { return sc.hasNext() ? sc.next() : ""; }
    }

    static void write(File f, String text) throws Exception {
        // Parent folders are created first. getBytes encodes with the platform's default charset.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(text.getBytes()); }
    }

    File ext(String name) {
        // Resolves a file in the EndlessCalendar folder on external storage; ext("") is the folder
        // itself.
        return new File(Environment.getExternalStorageDirectory(), "EndlessCalendar/" + name);
    }

    @Test
    public void exportCopiesTheFourFilesAndSaysWhere() throws Exception {
        store.getBirthdays().add(person("Anna", 1980, 5, 12));
        store.addDate(app, once("Dentist", 3));
        store.saveAll(app);
        new File(app.getFilesDir(), "holiday.dat").delete();   // a missing file is skipped
        SettingsActivity a = open();
        click(a, "export");
        // The folder path, with any trailing slash removed, replaces %p in the expected message.
        assertEquals(app.getString(R.string.sd_exported).replace("%p", ext("").getPath().replaceAll("/$", "")), ShadowToast.getTextOfLatestToast());
        assertTrue(read(ext("birthday.dat")).startsWith("Anna;1980;5;12;"));
        assertTrue(read(ext("schedule.dat")).startsWith("Dentist;"));
        // Only files that exist are copied; holiday.dat was deleted above, so it does not appear
        // on external storage.
        assertTrue(ext("mydates.dat").exists() && !ext("holiday.dat").exists());

        // In the read-only and removed storage states, export writes nothing and shows its own
        // message instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        click(a, "export");
        assertEquals(app.getString(R.string.sd_readonly), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(a, "export");
        assertEquals(app.getString(R.string.sd_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importReplacesPresentListsSkipsMissingOnesAndRearmsAlarms() throws Exception {
        store.getBirthdays().add(person("Anna", 1980, 5, 12));
        RangeEvent trip = new RangeEvent();
        trip.title = "Trip"; trip.birthYear = 2030; trip.birthMonth = 1; trip.birthDay = 2;
        store.getCustomDates().add(trip);
        store.addDate(app, once("Old", 5));
        store.saveAll(app);
        Schedule reminded = once("Dentist", 4);
        // A reminder offset gives the imported schedule an alarm, checked at the end of the test.
        reminded.addReminderOffset(30);
        // formatCalendar produces the schedule's file form, so schedule.dat is built from a real
        // schedule rather than a hand-written line.
        String dentist = CalendarCodec.formatCalendar(reminded);
        // Records end with "|". A birthday line starts with name, year, month and day, as the
        // export test also shows.
        write(ext("birthday.dat"), "Bob;1970;1;2;1;;1;0;0;0;0|");
        // the same one-time appointment twice: loaded once
        write(ext("schedule.dat"), dentist + "|" + dentist + "|");
        // Turns on the holiday with country "de" and key "niko", which is checked at the end.
        write(ext("holiday.dat"), "de_niko;1|");
        // With mydates.dat absent, the custom date list keeps its present entry, Trip.
        ext("mydates.dat").delete();
        SettingsActivity a = open();

        click(a, "import");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sd_import_msg), shadowOf(d).getMessage().toString());
        // Declining leaves the current data in place, so Anna is still first.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Anna", store.getBirthdays().get(0).title);

        click(a, "import");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data imported from "));
        TestSupport.resetStore();
        store = CalendarStore.getInstance(app);
        // Lists whose files were present are replaced: Bob takes Anna's place, the two Dentist
        // records become one, and Old is gone.
        assertEquals(1, store.getBirthdays().size());
        assertEquals("Bob", store.getBirthdays().get(0).title);
        assertEquals("Trip", store.getCustomDates().get(0).title);
        assertEquals(1, store.getDates().size());
        assertEquals("Dentist", store.getDates().get(0).title);
        assertTrue(store.isHolidayEnabled("de", "niko"));
        // Import schedules an alarm again for the imported reminder.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void combineSameNamesSplitsAndMergesAndSaves() throws Exception {
        Schedule gym = once("Gym", 2);
        WeeklyRule w = new WeeklyRule();
        // The added weekly rule gives Gym two rules.
        w.setDayActive(0, true);
        gym.addRule(w);
        store.addAndSaveDate(app, gym);
        store.addAndSaveDate(app, once("Dentist", 3));
        SettingsActivity a = open();

        click(a, "combineSameNames");   // turns it off: the two-rule schedule is split
        assertFalse(AppSettings.isCombineSameNames(app));
        assertEquals(3, store.getDates().size());
        for (Schedule s : store.getDates()) assertEquals(1, s.rules.size());
        // String.split drops the empty piece after the final "|", so the length equals the number
        // of saved schedules.
        assertEquals(3, read(new File(app.getFilesDir(), "schedule.dat")).split("\\|").length);

        click(a, "combineSameNames");   // on again: the two "Gym" schedules become one
        assertEquals(2, store.getDates().size());
        assertEquals(2, read(new File(app.getFilesDir(), "schedule.dat")).split("\\|").length);
        // The merged Gym holds both its rules; Dentist keeps its one.
        for (Schedule s : store.getDates()) assertEquals(s.title.equals("Gym") ? 2 : 1, s.rules.size());
    }

    @Test
    public void deleteOldAsksWithTheCountAndRemovesOrResets() throws Exception {
        store.addDate(app, once("Ancient", -30));
        store.addDate(app, once("Recent", -2));
        store.addDate(app, once("Future", 10));
        Schedule mixed = once("Mixed", -40);
        // Mixed gets a second rule 12 days ahead, so only its past rule counts as old.
        mixed.addRule(once("x", 12).rules.get(0));
        store.addAndSaveDate(app, mixed);
        Schedule course = new Schedule(app);
        course.title = "Course";
        WeeklyRule w = new WeeklyRule();
        w.setDayActive(2, true);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, -60);
        w.setEndDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
        course.addRule(w);
        store.addAndSaveDate(app, course);   // a repeating rule that ended
        SettingsActivity a = open();

        // Worked through for 7 days: Ancient at 30 days back, Course ended 60 days back and
        // Mixed's rule 40 days back are older than the limit. Recent, Future and Mixed's coming
        // rule are not, which gives 3.
        choose(a, "deleteOld", "7");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete 3 entries now?", shadowOf(d).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining resets the setting to -1, in storage and in the preference shown, and nothing
        // is removed.
        assertEquals(-1, AppSettings.getDeleteOld(app));
        assertEquals("-1", ((ListPreference) a.findPreference("deleteOld")).getValue());
        assertEquals(5, store.getDates().size());

        choose(a, "deleteOld", "7");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, AppSettings.getDeleteOld(app));
        assertEquals("Older than 7 days", a.findPreference("deleteOld").getSummary());
        TestSupport.resetStore();
        List<Schedule> left = CalendarStore.getInstance(app).getDates();
        // Ancient and Course go entirely, while Mixed loses only its old rule, so three schedules
        // remain.
        assertEquals(3, left.size());
        for (Schedule s : left) {
            assertFalse(s.title.equals("Ancient") || s.title.equals("Course"));
            if (s.title.equals("Mixed")) assertEquals(1, s.rules.size());
        }

        choose(a, "deleteOld", "365");   // nothing that old: no question
        // String.valueOf also copes with a dialog that has no message. The check only asserts that
        // no delete question appeared.
        assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Delete"));
        assertEquals(365, AppSettings.getDeleteOld(app));
    }

    /** A contacts-provider row: display name, contact id, start date. */
    static void contacts(final String[]... rows) {
        // MatrixCursor takes its columns from the projection the app asks for, so row values must
        // follow that order. Uri, selection and sort order are ignored, so every query returns all
        // rows.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] projection, String sel, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                for (String[] r : rows) c.addRow(r);
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void contactBirthdaysAreAddedOrUpdateTheMatchingEntry() throws Exception {
        Event robert = person("Robert", 1970, 1, 1);
        robert.contactId = 6L;
        store.getBirthdays().add(person("Anna", 1981, 1, 1));
        store.getBirthdays().add(robert);
        store.getBirthdays().add(person("Eve", 1990, 7, 8));
        contacts(new String[] {"Anna Schmidt", "5", "1980-05-12"},   // name contains the stored one
                new String[] {"Bobby", "6", "--03-15"},                 // same contact id; no year: the known one stays
                new String[] {"eve@example.org", "9", "2001-07-08"},    // mail name on the same day
                new String[] {"Bob", "7", "--03-15"},
                new String[] {"Carl", "8", "15.03.1990"},
                new String[] {"Dora", "10", "1990-3-5"});
        click(open(), "importContactBirthdays");
        assertEquals("1 birthdays imported", ShadowToast.getTextOfLatestToast());
        TestSupport.resetStore();
        StringBuilder sb = new StringBuilder();
        // Each date is written as year*10000 + month*100 + day, so a birthday without a year
        // appears as 315. Anna took the contact's date but no contact id. Robert kept 1970, got 15
        // March and kept id 6. Eve took 2001. Bob is new, with id 7. Carl and Dora were not added,
        // which matches the toast count of 1.
        for (Event e : CalendarStore.getInstance(app).getBirthdays())
            sb.append(e.title).append(' ').append(e.birthYear * 10000 + e.birthMonth * 100 + e.birthDay).append(' ').append(e.contactId).append(',');
        assertEquals("Anna 19800512 null,Robert 19700315 6,Eve 20010708 null,Bob 315 7,", sb.toString());
    }

    @Test
    public void aContactWithoutANameMatchesNoStoredEntry() throws Exception {
        store.getBirthdays().add(person("Anna", 1981, 1, 1));
        contacts(new String[] {" ", "11", "1995-09-09"});
        click(open(), "importContactBirthdays");
        // The blank-named contact still counts as imported.
        assertEquals("1 birthdays imported", ShadowToast.getTextOfLatestToast());
        TestSupport.resetStore();
        Event anna = CalendarStore.getInstance(app).getBirthdays().get(0);
        // Anna's date is unchanged, so the blank name updated no stored entry.
        assertEquals(19810101, anna.birthYear * 10000 + anna.birthMonth * 100 + anna.birthDay);
    }

    @Test
    public void withoutGrantsImportAndContactsOnlyAskForPermission() throws Exception {
        // With permissions denied, both jobs only request the permission and do not run.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        contacts(new String[] {"Bob", "6", "1970-03-15"});
        SettingsActivity a = open();
        click(a, "importContactBirthdays");
        assertEquals(0, store.getBirthdays().size());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        click(a, "import");
        // No import question is shown before the permission is granted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }
}
