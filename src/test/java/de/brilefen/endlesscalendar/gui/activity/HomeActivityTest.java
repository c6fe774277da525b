/*
 * Drives HomeActivity under Robolectric through each way in: a launcher start, the side navigation
 * rows, list scrolling, a theme change, the options menu, a launcher shortcut, shared text, links
 * and calendar-file imports. Each test builds an intent and launches the activity through the
 * setup lifecycle. It then checks the fragment in the content frame, the action bar title,
 * scheduled alarms, the store and the intents the activity queued. The store, the static
 * HomeActivity.selectedSection and a static scroll field outlive a single test, so setUp resets
 * all three before each one.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.CalculatorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.SearchActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.WebViewActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.SettingsActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.BluetoothActivity;
import de.brilefen.endlesscalendar.gui.events.BirthdayListFragment;
import de.brilefen.endlesscalendar.gui.events.CalendarFragment;
import de.brilefen.endlesscalendar.gui.events.CustomDateListFragment;
import de.brilefen.endlesscalendar.gui.events.HolidayListFragment;
import de.brilefen.endlesscalendar.gui.events.SchedulesFragment;
import de.brilefen.endlesscalendar.gui.events.TimelineFragment;
import de.brilefen.endlesscalendar.gui.events.YearCalendarFragment;
import de.brilefen.endlesscalendar.gui.events.YearListFragment;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.DailyBroadcastReceiver;
import de.brilefen.endlesscalendar.service.notification.ScheduleBroadcastReceiver;
import de.brilefen.endlesscalendar.service.clipboard.DateTextParser;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The application context, taken in setUp after the resets; used to build explicit intents,
     * reach system services and get the store.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        // The store is reset before anything reads it. Tests call the same helper again after an
        // import or a save and then read through getInstance, so their checks look at the store as
        // it comes back after a reset.
        TestSupport.resetStore();
        // selectedSection is static and carries over from one test to the next. 6 is the section
        // the launcher test expects: the navigation test maps row n to section n + 1, and the
        // monthly row (n = 5) shows CalendarFragment.
        HomeActivity.selectedSection = 6;
        // lastTopValue is a static int in the scroll listener, reached by reflection; setting it
        // to 0 keeps the scroll position left by one test's drag out of the next test.
        Field f = Class.forName("de.brilefen.endlesscalendar.gui.view.scroll.ScrollIndicatorListener").getDeclaredField("lastTopValue");
        f.setAccessible(true);
        f.setInt(null, 0);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the activity through Robolectric's setup() lifecycle, so whatever it does with the
     * intent at start-up has already happened when the instance is returned.
     */
    static HomeActivity launch(Intent i) {
        return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
    }

    Intent launcherIntent() {
        // Same action and category a home-screen icon sends, with an explicit class added.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(app, HomeActivity.class);
        return i;
    }

    /**
     * Builds a send or view intent aimed at HomeActivity with the given MIME type. A null text
     * leaves EXTRA_TEXT out, as the stream-based calendar imports below need.
     */
    Intent share(String action, String type, String text) {
        Intent i = new Intent(action);
        i.setClass(app, HomeActivity.class);
        i.setType(type);
        if (text != null) i.putExtra(Intent.EXTRA_TEXT, text);
        return i;
    }

    static Fragment section(HomeActivity a) {
        // Fragment transactions are posted to the main looper, so it is idled first; otherwise the
        // lookup could return the previous section's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(HomeActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Pops every queued started intent, so each call consumes them and a later call sees only
     * newer starts. Tests call it once just to throw away the intents of the launch itself.
     */
    static List<Intent> started(HomeActivity a) {
        List<Intent> l = new ArrayList<Intent>();
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) l.add(i);
        return l;
    }

    /**
     * Fails unless exactly one activity was started and its component is c; the message lists what
     * was started, and the queue is drained either way.
     */
    static Intent only(HomeActivity a, Class<?> c) {
        List<Intent> l = started(a);
        assertEquals("started " + l, 1, l.size());
        assertEquals(c.getName(), l.get(0).getComponent().getClassName());
        return l.get(0);
    }

    // The launcher start shows the month section, sets both alarms, creates the channels.
    @Test
    public void launcherStartShowsMonthAndSetsAlarms() throws Exception {
        // A one-time schedule tomorrow at 10:30 with a reminder offset of 0 is saved before
        // launch, so the activity finds an upcoming entry for the schedule alarm.
        Schedule s = new Schedule(app);
        s.title = "Dentist";
        CalendarDate tomorrow = new CalendarDate();
        // Tomorrow keeps 10:30 in the future whatever the clock reads when the test runs.
        tomorrow.addDays(1);
        s.addRule(new OnceRule(tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDayOfMonth(), 10, 30));
        s.addReminderOffset(0);
        CalendarStore.getInstance(app).addAndSaveDate(app, s);

        HomeActivity a = launch(launcherIntent());

        assertTrue(section(a) instanceof CalendarFragment);
        assertEquals(a.getString(R.string.monthcalendar), title(a));
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        ScheduledAlarm daily = null, next = null;
        // Alarms are told apart by the receiver class in the intent saved inside each
        // PendingIntent; any other alarms are ignored.
        for (ScheduledAlarm al : alarms) {
            String target = shadowOf(al.operation).getSavedIntent().getComponent().getClassName();
            if (target.equals(DailyBroadcastReceiver.class.getName())) daily = al;
            if (target.equals(ScheduleBroadcastReceiver.class.getName())) next = al;
        }
        assertNotNull(daily);
        // The daily alarm is wall-clock (RTC), repeats every INTERVAL_DAY and first fires at hour
        // 6 local time; its minutes are not checked.
        assertEquals(AlarmManager.RTC, daily.type);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(daily.triggerAtTime);
        assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
        assertNotNull(next);
        // The next-schedule alarm is checked through its scheduled extra, which holds the
        // appointment time in milliseconds: with offset 0 that is tomorrow at 10:30.
        c.setTimeInMillis(shadowOf(next.operation).getSavedIntent().getLongExtra("scheduled", 0));
        assertEquals(tomorrow.getDayOfMonth(), c.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        // Exactly four notification channels exist after start-up.
        assertEquals(4, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
    }

    // Each side row switches fragment and title, and only that row is highlighted.
    @Test
    public void navigationRowsSwitchSection() throws Exception {
        HomeActivity a = launch(launcherIntent());
        // The three arrays run in parallel: row n must show fragments[n] with titles[n] and set
        // selectedSection to n + 1, e.g. navVacation at n = 3 gives section 4 and
        // YearListFragment.
        int[] rows = {R.id.navHoliday, R.id.navCustomDay, R.id.navBirthday, R.id.navVacation,
                R.id.navScheduling, R.id.navMonthly, R.id.navDaily, R.id.navYearly};
        Class<?>[] fragments = {HolidayListFragment.class, CustomDateListFragment.class, BirthdayListFragment.class,
                YearListFragment.class, SchedulesFragment.class, CalendarFragment.class, TimelineFragment.class,
                YearCalendarFragment.class};
        int[] titles = {R.string.holidays, R.string.customdays, R.string.birthdays, R.string.vacation,
                R.string.scheduling, R.string.monthcalendar, R.string.dailycalendar, R.string.yearcalendar};
        for (int n = 0; n < rows.length; n++) {
            a.findViewById(rows[n]).performClick();
            assertEquals(n + 1, HomeActivity.selectedSection);
            assertEquals(fragments[n], section(a).getClass());
            assertEquals(a.getString(titles[n]), title(a));
            // Every row is checked after each click, and only the clicked one has a GRAY
            // background; the cast expects each row's background to be a ColorDrawable.
            for (int r = 0; r < rows.length; r++) {
                int color = ((ColorDrawable) a.findViewById(rows[r]).getBackground()).getColor();
                assertEquals(r == n, color == Color.GRAY);
            }
        }
    }

    /** A finger drag over the view: dy > 0 moves the content up (scrolls down the list). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the height when moving up and at 20% when moving down, so the
        // finger has room for the whole dy. For example, dy = 250 on height h starts at 0.8h and
        // ends at 0.8h - 250.
        float x = v.getWidth() / 2f, y = dy > 0 ? v.getHeight() * 0.8f : v.getHeight() * 0.2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves, each 100 ms later and dy/30 further, with the looper idled after each so
        // listeners and animations run between events.
        for (int k = 1; k <= 30; k++) {
            t += 100;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy * k / 30, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final UP comes 500 ms after the last move, then two seconds of looper time let any
        // running animation finish before the caller checks translations.
        t += 500;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // The code hides the toolbar on a portrait tablet with a long list; elsewhere only the add button.
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void scrollingHidesToolbarAndAddButton() throws Exception {
        // Forty birthdays make the list long enough to scroll on the large portrait screen set in
        // @Config; they are added to the store's list without a save.
        CalendarStore store = CalendarStore.getInstance(app);
        for (int n = 1; n <= 40; n++) {
            Event e = new Event();
            e.title = "Person " + n;
            // Month and day stay in range: for n = 40, 1 + 40 % 12 = 5 and 1 + 40 % 28 = 13.
            e.birthYear = 1980; e.birthMonth = 1 + n % 12; e.birthDay = 1 + n % 28;
            store.getBirthdays().add(e);
        }
        // Section 3 is the birthday list, matching navBirthday at index 2 in the navigation test.
        HomeActivity.selectedSection = 3;
        // visible() is added here so the views are attached and laid out; the asserts below
        // compare translations with their real heights.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View toolbar = a.findViewById(R.id.toolbar);
        ListView list = a.findViewById(R.id.items);
        View add = a.findViewById(R.id.add_button);

        drag(list, 250);
        // The first visible position proves the 250-pixel upward drag really scrolled the list.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Hidden means the toolbar is shifted up by its full height and the add button down by
        // twice its own height.
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0.1);
        assertEquals(2 * add.getHeight(), add.getTranslationY(), 0.1);
        // Dragging back down brings both to translation 0.
        drag(list, -250);
        assertEquals(0, toolbar.getTranslationY(), 0.1);
        assertEquals(0, add.getTranslationY(), 0.1);
        drag(list, 250);
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0.1);
        // After scrolling down again, choosing another section brings the toolbar back; two
        // seconds of looper time let the change finish.
        a.findViewById(R.id.navVacation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, toolbar.getTranslationY(), 0.1);
    }

    // With black_theme set while away, HomeActivity restarts itself and comes back dark.
    @Test
    public void blackThemeRestartsDark() throws Exception {
        // The controller is kept so the same instance can be paused, stopped, restarted and
        // resumed by hand.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup();
        HomeActivity a = c.get();
        assertEquals(a.getResources().getColor(R.color.primary), colorPrimary(a));
        // Discards the intents queued by the first launch, so only() below sees just the restart.
        started(a);
        c.pause().stop();
        // commit() writes synchronously, so the preference is set before the activity comes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("black_theme", true).commit();
        c.restart().resume();
        // On resume the activity finishes itself and starts exactly one new HomeActivity;
        // launching that intent gives the dark instance.
        assertTrue(a.isFinishing());
        Intent again = only(a, HomeActivity.class);
        HomeActivity dark = launch(again);
        assertFalse(dark.isFinishing());
        assertEquals(dark.getResources().getColor(R.color.dark_primary), colorPrimary(dark));
        // In the dark theme the navigation row background is primary_dark, while colorPrimary
        // resolves to dark_primary; the two are distinct resources.
        int rowColor = ((ColorDrawable) dark.findViewById(R.id.navHoliday).getBackground()).getColor();
        assertEquals(dark.getResources().getColor(R.color.primary_dark), rowColor);
    }

    static int colorPrimary(HomeActivity a) {
        // Resolves the theme's colorPrimary with references followed, so data holds the final
        // colour int and can be compared with getColor.
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
        return v.data;
    }

    // Options menu: each item opens its screen; the privacy page loads the asset of the device's country.
    @Test
    public void optionsMenuOpensScreens() throws Exception {
        HomeActivity a = launch(launcherIntent());
        // Launch starts are discarded first so each menu item is checked against exactly one new
        // start.
        started(a);
        int[] items = {R.id.action_settings, R.id.action_bluetooth, R.id.action_calc, R.id.privacy_policy};
        Class<?>[] screens = {SettingsActivity.class, BluetoothActivity.class, CalculatorActivity.class, WebViewActivity.class};
        // Each item must be consumed (return true) and start one activity of the screen at the
        // same index in the two arrays.
        for (int n = 0; n < items.length; n++) {
            assertTrue(a.onOptionsItemSelected(new RoboMenuItem(items[n])));
            only(a, screens[n]);
        }
        // Search hands over to the system search, which sends ACTION_SEARCH to the declared searchable activity.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)));
        // The search item starts nothing itself; the manifest metadata and the ACTION_SEARCH
        // resolution below show where the system would send the query.
        assertTrue(started(a).isEmpty());
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        assertEquals(".gui.activity.misc.SearchActivity", meta.getString("android.app.default_searchable"));
        ResolveInfo search = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0);
        assertEquals(SearchActivity.class.getName(), search.activityInfo.name);
    }

    @Test
    public void privacyPageLoadsLocalAssetForCountry() throws Exception {
        // Each case is language, country and the expected asset suffix; the Japanese locale falls
        // back to the English page.
        String[][] cases = {{"de", "DE", "de"}, {"fr", "FR", "fr"}, {"en", "US", "en"}, {"ja", "JP", "en"}};
        Locale before = Locale.getDefault();
        // LocaleUtils keeps the country name it found first; each case and later tests start without it.
        Field country = de.brilefen.endlesscalendar.util.LocaleUtils.class.getDeclaredField("country");
        country.setAccessible(true);
        try {
            for (String[] c : cases) {
                // Both the new default locale and the cleared cache are in place before the
                // activity is built, so its lookup sees this case's country.
                Locale.setDefault(new Locale(c[0], c[1]));
                country.set(null, null);
                WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class).setup().get();
                String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
                assertEquals("file:///android_asset/pp_ec_" + c[2] + ".htm", url);
                // Opening the asset path throws if no such file is packaged, so the URL must name
                // a shipped page; the stream is closed at once.
                app.getAssets().open(url.substring("file:///android_asset/".length())).close();
            }
        } finally {
            // Runs even when an assertion fails, so the altered default locale does not leak into
            // later tests.
            Locale.setDefault(before);
            country.set(null, null);
        }
    }

    // The launcher shortcut opens the editor on a new one-time schedule; another value is ignored.
    @Test
    public void newAppointmentShortcutOpensEditor() throws Exception {
        Intent i = launcherIntent().putExtra("shortcut", "new_appointment");
        HomeActivity a = launch(i);
        Intent editor = only(a, SchedulingEditorActivity.class);
        // The activity prepares the new schedule in selectedSchedule before starting the editor.
        // The editor is then built from the queued intent and must not finish at once.
        Schedule s = CalendarStore.getInstance(app).selectedSchedule;
        assertFalse(Robolectric.buildActivity(SchedulingEditorActivity.class, editor).setup().get().isFinishing());
        assertEquals(1, s.rules.size());
        assertTrue(s.rules.get(0) instanceof OnceRule);
        // The extra is removed from the activity's own intent after handling, for the known value
        // here and for the unknown one below.
        assertFalse(a.getIntent().hasExtra("shortcut"));

        // Cleared by hand so the null check below shows the unknown value leaves no schedule
        // behind.
        CalendarStore.getInstance(app).selectedSchedule = null;
        HomeActivity b = launch(launcherIntent().putExtra("shortcut", "other"));
        assertTrue(started(b).isEmpty());
        assertNull(CalendarStore.getInstance(app).selectedSchedule);
        assertFalse(b.getIntent().hasExtra("shortcut"));
    }

    // Shared text opens the editor the recognised dates call for, with the text as title.
    @Test
    public void sharedTextOpensEditorForItsDates() throws Exception {
        String range = "Holiday 12.05.2031 - 20.05.2031";
        // A date range in the text goes to the custom-date editor with endDate true and with start
        // and end split into day, month and year extras; the title is the whole text.
        Intent r = only(launch(share(Intent.ACTION_SEND, "text/plain", range)), CustomDateAddActivity.class);
        assertEquals(range, r.getStringExtra("title"));
        assertTrue(r.getBooleanExtra("endDate", false));
        assertEquals(12, r.getIntExtra("day", 0));
        assertEquals(5, r.getIntExtra("month", 0));
        assertEquals(2031, r.getIntExtra("year", 0));
        assertEquals(20, r.getIntExtra("day2", 0));
        assertEquals(5, r.getIntExtra("month2", 0));
        assertEquals(2031, r.getIntExtra("year2", 0));

        // Sent with ACTION_VIEW instead of ACTION_SEND; this text, with one date, opens the
        // birthday editor with its date split the same way.
        Intent b = only(launch(share(Intent.ACTION_VIEW, "text/plain", "Anna birthday 03.04.1990")), BirthdayAddActivity.class);
        assertEquals(1990, b.getIntExtra("year", 0));
        assertEquals(4, b.getIntExtra("month", 0));
        assertEquals(3, b.getIntExtra("day", 0));

        Intent p = only(launch(share(Intent.ACTION_SEND, "text/plain", "Concert 07.08.2001")), CustomDateAddActivity.class);
        // The default of true makes this fail unless the extra is present and false: a single date
        // without a time is not a range.
        assertFalse(p.getBooleanExtra("endDate", true));
        assertEquals(2001, p.getIntExtra("year", 0));

        // A date with a time becomes a one-time schedule in selectedSchedule; its title is the
        // full text, and its hour and minute come from the time.
        launch(share(Intent.ACTION_SEND, "text/plain", "Meeting 12.05.2031 10:30"));
        Schedule s = CalendarStore.getInstance(app).selectedSchedule;
        assertEquals("Meeting 12.05.2031 10:30", s.title);
        OnceRule once = (OnceRule) s.rules.get(0);
        assertEquals(2031, once.getDate().getYear());
        assertEquals(12, once.getDate().getDayOfMonth());
        assertEquals(10, once.hour);
        assertEquals(30, once.minute);

        // A weekday span becomes a weekly rule repeating every week, with days 0 to 2 active and
        // day 3 not, so Monday is day 0 here; the hour comes from the time.
        launch(share(Intent.ACTION_SEND, "text/plain", "Team call every Monday to Wednesday 9:00"));
        WeeklyRule w = (WeeklyRule) CalendarStore.getInstance(app).selectedSchedule.rules.get(0);
        assertEquals(1, w.getWeekInterval());
        assertTrue(w.isDayActive(0) && w.isDayActive(1) && w.isDayActive(2) && !w.isDayActive(3));
        assertEquals(9, w.hour);
    }

    // Input mistakes: a text without a date, and one whose range pattern yields fewer than two dates.
    @Test
    public void sharedTextWithoutUsableDates() throws Exception {
        // Without any date the text still opens the schedule editor, with a one-time rule on
        // today; only the day of the month is compared.
        HomeActivity a = launch(share(Intent.ACTION_SEND, "text/plain", "Buy milk"));
        only(a, SchedulingEditorActivity.class);
        Schedule s = CalendarStore.getInstance(app).selectedSchedule;
        assertEquals("Buy milk", s.title);
        CalendarDate today = new CalendarDate();
        assertEquals(today.getDayOfMonth(), ((OnceRule) s.rules.get(0)).getDate().getDayOfMonth());

        // The range finder matches here but yields no date: the single-date path still opens an editor.
        String text = "Fair 8. Foo 2031 - 9. Bar 2031";
        // The parser is asked directly first, so the launch below really takes the
        // fewer-than-two-dates path.
        assertTrue(DateTextParser.parseDateRanges(app, text).size() < 2);
        only(launch(share(Intent.ACTION_SEND, "text/plain", text)), SchedulingEditorActivity.class);
        assertEquals(text, CalendarStore.getInstance(app).selectedSchedule.title);
    }

    // Links open their editors prefilled; a malformed one opens nothing.
    @Test
    public void deepLinksOpenTheirEditors() throws Exception {
        // The name parameter holds a plus and a percent-encoded UTF-8 letter, both decoded into
        // the title; the d parameter is year, month and day in eight digits, here 1990, 4, 3.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/birthday?n=Anna+M%C3%BCller&d=19900403"));
        view.setClass(app, HomeActivity.class);
        Intent b = only(launch(view), BirthdayAddActivity.class);
        assertEquals("Anna M\u00fcller", b.getStringExtra("title"));
        assertEquals(1990, b.getIntExtra("year", 0));
        assertEquals(4, b.getIntExtra("month", 0));
        assertEquals(3, b.getIntExtra("day", 0));

        // a link inside a sentence: only the link is parsed
        HomeActivity a = launch(share(Intent.ACTION_SEND, "text/plain", "Join us: http://app.example/schedule?t=R%26D&d=20340121&s=0945&e=45 see you"));
        only(a, SchedulingEditorActivity.class);
        Schedule s = CalendarStore.getInstance(app).selectedSchedule;
        // %26 in the t parameter decodes to an ampersand; s=0945 gives hour 9 and e=45 a duration
        // of 45 minutes.
        assertEquals("R&D", s.title);
        assertEquals(9, s.rules.get(0).hour);
        assertEquals(45, s.rules.get(0).durationMinutes);

        // A d value of only four digits gives no full date, so the link starts nothing.
        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/schedule?t=Lunch&d=2031"));
        bad.setClass(app, HomeActivity.class);
        assertTrue(started(launch(bad)).isEmpty());
    }

    /**
     * Two events with CRLF line ends: an all-day span, and a timed one whose first DTSTART line is
     * malformed and is followed by a valid one.
     */
    static final String ICS = "BEGIN:VCALENDAR\r\n"
            + "BEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20310702\r\nDTEND;VALUE=DATE:20310710\r\nSUMMARY:Summer\r\nEND:VEVENT\r\n"
            + "BEGIN:VEVENT\r\nDTSTART:2031X\r\nDTSTART:20311224T090000Z\r\nDTEND:20311224T103000Z\r\nSUMMARY:Choir\r\nEND:VEVENT\r\n"
            + "END:VCALENDAR\r\n";

    /**
     * Launches with an import intent, expects the kind-choice dialog to be showing, taps list item
     * choice and idles the looper so the import and the section switch complete. In the tests
     * below, 0 stores vacation ranges, 1 schedules and 2 birthdays.
     */
    static HomeActivity importIcs(Intent i, int choice) {
        HomeActivity a = launch(i);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        shadowOf(d.getListView()).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // The ICS choice dialog stores the events as vacation ranges, schedules or birthdays and shows that section.
    @Test
    public void icsImportStoresChosenKind() throws Exception {
        HomeActivity a = importIcs(share(Intent.ACTION_SEND, "text/calendar", ICS), 0);
        // Choice 0 selects section 4 and shows YearListFragment.
        assertEquals(4, HomeActivity.selectedSection);
        assertTrue(section(a) instanceof YearListFragment);
        TestSupport.resetStore();
        RangeEvent summer = CalendarStore.getInstance(app).getCustomDates().get(0);
        // Read back after a reset, both events must be stored as custom dates.
        assertEquals(2, CalendarStore.getInstance(app).getCustomDates().size());
        assertEquals("Summer", summer.title);
        assertTrue(summer.isRange);
        // DTEND is exclusive: the all-day span from day 2 to day 10 is stored as days 2 through 9
        // of month 7.
        assertEquals(2, summer.birthDay);
        assertEquals(9, summer.endDay);
        assertEquals(7, summer.endMonth);

        TestSupport.resetStore();
        a = importIcs(share(Intent.ACTION_SEND, "text/calendar", ICS), 1);
        // Choice 1 selects section 5 and stores each event as a schedule with one one-time rule.
        assertEquals(5, HomeActivity.selectedSection);
        assertTrue(section(a) instanceof SchedulesFragment);
        TestSupport.resetStore();
        List<Schedule> schedules = CalendarStore.getInstance(app).getDates();
        assertEquals(2, schedules.size());
        for (Schedule s : schedules) {
            OnceRule r = (OnceRule) s.rules.get(0);
            if (s.title.equals("Summer")) {
                // The all-day span becomes hour 6 and 8 days of minutes, 8 * 24 * 60 = 11520, from
                // day 2 to the exclusive end on day 10.
                assertEquals(6, r.hour);
                assertEquals(8 * 24 * 60, r.durationMinutes);
            } else {
                assertEquals("Choir", s.title);
                assertEquals(24, r.getDate().getDayOfMonth());
                // 09:00 to 10:30 UTC gives 90 minutes; the hour itself is not checked.
                assertEquals(90, r.durationMinutes);
            }
        }

        // From a stream (data Uri), as birthdays; the bad DTSTART line is skipped.
        TestSupport.resetStore();
        // The calendar is written to a file and passed as the intent's data URI, so the import
        // reads a stream instead of EXTRA_TEXT.
        File f = new File(app.getFilesDir(), "in.ics");
        FileOutputStream out = new FileOutputStream(f);
        out.write(ICS.getBytes("US-ASCII"));
        out.close();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setClass(app, HomeActivity.class);
        view.setDataAndType(Uri.fromFile(f), "text/calendar");
        a = importIcs(view, 2);
        // Choice 2 selects section 3 and stores birthdays in file order, so index 1 is the timed
        // event, dated by its valid DTSTART.
        assertEquals(3, HomeActivity.selectedSection);
        assertTrue(section(a) instanceof BirthdayListFragment);
        TestSupport.resetStore();
        List<Event> people = CalendarStore.getInstance(app).getBirthdays();
        assertEquals(2, people.size());
        Event choir = people.get(1);
        assertEquals("Choir", choir.title);
        assertEquals(2031, choir.birthYear);
        assertEquals(12, choir.birthMonth);
        assertEquals(24, choir.birthDay);

        // From EXTRA_STREAM, as schedules.
        TestSupport.resetStore();
        // The same file now arrives as EXTRA_STREAM with no text and is imported as schedules.
        Intent send = share(Intent.ACTION_SEND, "text/calendar", null).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        importIcs(send, 1);
        TestSupport.resetStore();
        assertEquals(2, CalendarStore.getInstance(app).getDates().size());

        // A UTF-8 title, and an end after midnight.
        out = new FileOutputStream(f);
        // The file is overwritten with a UTF-8 title and a timed event from 20:00 to 02:00 UTC the
        // next day, which must come out as 6 * 60 = 360 minutes. The store still holds the
        // schedules of the previous import, so the new one is found by a title that is neither
        // Summer nor Choir.
        out.write(ICS.replace("Choir", "Chöre").replace("T090000Z", "T200000Z").replace("20311224T103000Z", "20311225T020000Z").getBytes("UTF-8"));
        out.close();
        importIcs(share(Intent.ACTION_SEND, "text/calendar", null).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)), 1);
        TestSupport.resetStore();
        Schedule late = null;
        for (Schedule s : CalendarStore.getInstance(app).getDates()) if (!s.title.equals("Summer") && !s.title.equals("Choir")) late = s;
        assertEquals("Chöre", late.title);
        assertEquals(6 * 60, late.rules.get(0).durationMinutes);
    }
}
