/*
 * Fills the store with schedules, birthdays, date ranges and one extra holiday around today, then
 * opens NotificationActivity. It reads the visible row titles of its holiday list to check the
 * order of the now, "Recently" and "Coming up" groups and which entries are left out. It then
 * clicks rows to check which editor each one opens. The store and the holiday cache are reset and
 * section 0 is selected before every test, and entries are added before the activity is built.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "current" screen's now / recently / soon lists and their rows. */
@RunWith(RobolectricTestRunner.class)
public class CurrentScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CalendarStore store;
    /**
     * Fixed when the test instance is created; month and day fields are compared against it.
     */
    private final CalendarDate today = new CalendarDate();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        // Clears the cached holiday lists, so a holiday added by one test does not stay for the
        // next.
        Holidays.reset();
        HomeActivity.selectedSection = 0;
        store = CalendarStore.getInstance(app);
    }

    /**
     * Now shifted by n days, keeping the time of day.
     */
    private static CalendarDate inDays(int n) {
        CalendarDate d = new CalendarDate();
        d.addDays(n);
        return d;
    }

    /**
     * Adds a schedule with one OnceRule at the given date and time to the store, without saving
     * it.
     */
    private Schedule schedule(String title, CalendarDate at) {
        Schedule s = new Schedule(app);
        s.title = title;
        s.addRule(new OnceRule(at.getYear(), at.getMonth(), at.getDayOfMonth(), at.getHour(), at.getMinute()));
        store.addDate(app, s);
        return s;
    }

    /**
     * The birth fields hold a range's start and the end fields hold start plus days; daysBefore
     * sets how many days early it is listed. Trip starts in 3 days, ends in 7, and with 5 early
     * days it is listed today.
     */
    private RangeEvent range(String title, CalendarDate from, int days, int earlyDays) {
        RangeEvent r = new RangeEvent();
        r.title = title;
        r.isRange = true;
        r.birthYear = from.getYear(); r.birthMonth = from.getMonth(); r.birthDay = from.getDayOfMonth();
        CalendarDate to = new CalendarDate(from);
        to.addDays(days);
        r.endYear = to.getYear(); r.endMonth = to.getMonth(); r.endDay = to.getDayOfMonth();
        r.daysBefore = earlyDays;
        store.getCustomDates().add(r);
        return r;
    }

    /**
     * Collects titles of visible rows only, including the group header rows, whose titles are
     * "Recently" and "Coming up".
     */
    private static List<String> titles(LinearLayout list) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                t.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return t;
    }

    /**
     * Finds the first title containing the text, so a partial name matches; returns -1 when none
     * does.
     */
    private static int indexOf(List<String> titles, String part) {
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).contains(part)) return i;
        }
        return -1;
    }

    @Test
    public void nowRecentlyAndSoonListsOpenTheirEditors() {
        CalendarDate soon = new CalendarDate();
        soon.addMinutes(20);
        boolean late = soon.getDayOfMonth() != today.getDayOfMonth(); // near midnight: one that began 10 minutes ago and still runs
        // For example at 23:50, now plus 20 minutes is 00:10 the next day; stepping back 30
        // minutes gives 23:40, and the 60-minute duration keeps it running until 00:40.
        if (late) soon.addMinutes(-30);
        Schedule standup = schedule("Standup", soon);
        if (late) standup.rules.get(0).durationMinutes = 60;
        schedule("Dentist", inDays(1));
        schedule("Far away", inDays(3));                 // schedules after tomorrow are not listed
        Event anna = new Event();
        anna.title = "Anna";
        anna.birthYear = 1990; anna.birthMonth = today.getMonth(); anna.birthDay = today.getDayOfMonth();
        store.getBirthdays().add(anna);
        RangeEvent trip = range("Trip", inDays(3), 4, 5);
        range("Quiet trip", inDays(3), 4, 0);             // early-reminder days 0: only today and tomorrow
        // the year's (cached) holiday list gets one more entry for today
        Holidays.getHolidays(today.getYear(), app, false).add(new CalendarEntry("Test holiday", today.getMonth(), today.getDayOfMonth(), DayType.holiday, true, ""));

        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = a.findViewById(R.id.holiday);
        List<String> t = titles(list);
        int now = indexOf(t, "Standup"), recently = t.indexOf("Recently"), soonTitle = t.indexOf("Coming up");
        // Standup comes before the "Recently" header, and Anna's birthday today falls between that
        // header and "Coming up".
        assertTrue(t.toString(), now >= 0 && now < recently && recently < indexOf(t, "Anna") && indexOf(t, "Anna") < soonTitle);
        assertTrue(t.toString(), recently < indexOf(t, "Test holiday") && indexOf(t, "Test holiday") < soonTitle);
        // Tomorrow's Dentist and the Trip, which is within its early days, come after the "Coming
        // up" header.
        assertTrue(t.toString(), soonTitle < indexOf(t, "Dentist") && soonTitle < indexOf(t, "Trip"));
        assertEquals(t.toString(), -1, indexOf(t, "Far away"));
        assertEquals(t.toString(), -1, indexOf(t, "Quiet trip"));

        list.getChildAt(now).performClick();
        assertEquals(SchedulingEditorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clicking the running schedule makes it the store's selected schedule for the editor.
        assertSame(standup, store.selectedSchedule);
        list.getChildAt(indexOf(t, "Anna")).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BirthdayAddActivity.class.getName(), i.getComponent().getClassName());
        // The edit extra is the list position plus one; Anna is the only birthday, so it is 1.
        assertEquals(1, i.getIntExtra("edit", 0));
        list.getChildAt(indexOf(t, "Trip")).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomDateAddActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(store.getCustomDates().indexOf(trip) + 1, i.getIntExtra("edit", 0));
        list.getChildAt(indexOf(t, "Test holiday")).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A holiday row opens the home screen and switches its static section to 1.
        assertEquals(1, HomeActivity.selectedSection);
    }

    /**
     * The birthday falls on today's month and day in birthYear; a deathYear of 0 marks someone
     * alive, and the death month and day are set only when a death date is given.
     */
    private Event person(String title, int birthYear, int deathYear, CalendarDate death) {
        Event e = new Event();
        e.title = title;
        e.birthYear = birthYear; e.birthMonth = today.getMonth(); e.birthDay = today.getDayOfMonth();
        e.deathYear = deathYear;
        if (death != null) { e.deathMonth = death.getMonth(); e.deathDay = death.getDayOfMonth(); }
        store.getBirthdays().add(e);
        return e;
    }

    @Test
    public void birthdaysAfterDeathAndBeforeBirthFollowTheirRules() {
        // A date 40 days ahead, used as the death day and as a birthday that is not today.
        CalendarDate other = inDays(40);
        person("Alive", 1950, 0, null);
        person("Gone", 1950, 2020, other);                       // died: no more birthday rows
        // alsoShowBirthday keeps the birthday row even after death.
        person("Remembered", 1950, 2020, other).alsoShowBirthday = true;
        person("Unborn", today.getYear() + 1, 0, null);          // no row before the birth year
        Event died = person("Died today", 1940, 2021, today);
        // Moving the birthday away from today leaves only the death date falling today, so any row
        // for this person comes from the death anniversary.
        died.birthMonth = other.getMonth(); died.birthDay = other.getDayOfMonth();

        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        List<String> t = titles((LinearLayout) a.findViewById(R.id.holiday));
        assertTrue(t.toString(), indexOf(t, "Alive") > 0 && indexOf(t, "Remembered") > 0 && indexOf(t, "Died today") > 0);
        assertEquals(t.toString(), -1, indexOf(t, "Gone"));
        assertEquals(t.toString(), -1, indexOf(t, "Unborn"));
    }
}
