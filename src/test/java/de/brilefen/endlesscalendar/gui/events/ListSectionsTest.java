/*
 * Robolectric tests for list sections 1 to 5 (holidays, custom dates, birthdays, ranges,
 * schedules), plus static helpers that CalendarSectionsTest also imports. setUp resets the store
 * and the static sort flags, seeds three birthdays and six custom dates (three of them ranges),
 * and saves both files. Each test opens HomeActivity, clicks a navigation item and checks the
 * selected section and the rows' titles. It then uses menu actions, editor intents, and popup or
 * long-press deletes with confirm dialogs, reading store fields and started intents. Tests that
 * delete reload the store through TestSupport.resetStore to check which entries were saved.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.app.AlertDialog;
import android.content.*;
import android.view.*;
import android.widget.*;
import org.robolectric.*;
import de.brilefen.endlesscalendar.*;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.*;
import de.brilefen.endlesscalendar.gui.activity.settings.CountryHolidayChooserActivity;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.recurrence.*;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sections 1-4 (holidays, custom dates, birthdays, ranges) reached from HomeActivity's side navigation. */
@RunWith(RobolectricTestRunner.class)
public class ListSectionsTest {

    Context ctx;
    CalendarStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        HomeActivity.selectedSection = 6;
        // Static flags are reset before each test, so each list starts in its unsorted order; the
        // sort menu action flips that order in the tests below.
        CustomDateListFragment.sortEnabled = false;
        BirthdayListFragment.sortEnabled = false;
        ctx = RuntimeEnvironment.getApplication();
        store = CalendarStore.getInstance(ctx);
        store.getBirthdays().add(person("Anna", 15, 3, 1980, 0));
        // Bert died in 2010, and person fills in 1 January as the death day and month.
        store.getBirthdays().add(person("Bert", 2, 7, 1950, 2010));
        store.getBirthdays().add(person("Carl", 20, 11, 2001, 0));
        store.getCustomDates().add(date("Wedding", 10, 6, 2000, false, 0, 0, 0));
        store.getCustomDates().add(date("Zoo opening", 3, 2, 1990, false, 0, 0, 0));
        // Later starts in 2030, after 2025, so the 2025 custom-date list leaves it out.
        store.getCustomDates().add(date("Later", 1, 1, 2030, false, 0, 0, 0));
        // Trip is a range (1 to 14 August 2025), Winter crosses the new year (20 December 2024 to
        // 5 January 2025), and Old lies wholly in May 2020.
        store.getCustomDates().add(date("Trip", 1, 8, 2025, true, 14, 8, 2025));
        store.getCustomDates().add(date("Winter", 20, 12, 2024, true, 5, 1, 2025));
        store.getCustomDates().add(date("Old", 1, 5, 2020, true, 9, 5, 2020));
        store.saveBirthdays(ctx);
        store.saveCustomDates(ctx);
    }

    /**
     * Builds a birthday Event. A death year of 0 leaves the death day and month unset; any
     * positive year sets them to 1 January.
     */
    public static Event person(String t, int d, int m, int y, int death) {
        Event e = new Event();
        e.title = t; e.birthDay = d; e.birthMonth = m; e.birthYear = y; e.deathYear = death;
        if (death > 0) { e.deathDay = 1; e.deathMonth = 1; }
        return e;
    }

    /**
     * Builds a RangeEvent whose start uses the birth fields. The end fields are passed as zeros
     * when range is false.
     */
    public static RangeEvent date(String t, int d, int m, int y, boolean range, int ed, int em, int ey) {
        RangeEvent e = new RangeEvent();
        e.title = t; e.birthDay = d; e.birthMonth = m; e.birthYear = y;
        e.isRange = range; e.endDay = ed; e.endMonth = em; e.endYear = ey;
        return e;
    }

    /**
     * Runs main-looper tasks due within two seconds of simulated time, so posted UI work is done
     * before the caller asserts.
     */
    public static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Sets the year and clears the day between setup and the navigation click, so the opened
     * section reads 2025 with no day picked; month is left as stored.
     */
    HomeActivity open(int navId) {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        store.year = 2025;
        store.day = -1;
        a.findViewById(navId).performClick();
        settle();
        return a;
    }

    /**
     * Sends a RoboMenuItem with this id straight to the activity, as if it were chosen from the
     * options menu.
     */
    public static void menu(HomeActivity a, int id) {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        settle();
    }

    static ListView list(HomeActivity a) {
        return a.findViewById(R.id.items);
    }

    /**
     * Builds a fresh row view for position i from the adapter, without a recycled view.
     */
    public static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static List<String> titles(HomeActivity a) {
        return titles(list(a));
    }

    /**
     * Reads the title text of every row, including suffixes such as ages in parentheses.
     */
    static List<String> titles(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(((TextView) row(lv, i).findViewById(R.id.title)).getText().toString());
        return r;
    }

    /** Picks an item of the popup menu the app showed last. */
    public static void popup(int id) {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = findList(w.getContentView());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) lv.getAdapter().getItem(i)).getItemId() == id) {
                lv.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        fail("no popup item " + id);
    }

    /**
     * Depth-first search that returns the first ListView in the view tree, or null when there is
     * none.
     */
    public static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /**
     * The latest dialog must be showing; yes clicks the positive button and no the negative one.
     */
    public static void confirm(boolean yes) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    @Test
    public void holidaysListYearSwitchTapAndLongPress() {
        HomeActivity a = open(R.id.navHoliday);
        assertEquals(1, HomeActivity.selectedSection);
        TextView year = a.findViewById(R.id.year);
        assertEquals("2025", year.getText().toString());
        // More than five holidays are expected for 2025, so row 1 below exists.
        assertTrue(list(a).getAdapter().getCount() > 5);
        menu(a, R.id.next);
        assertEquals(2026, store.year);
        assertEquals("2026", year.getText().toString());
        menu(a, R.id.prev);
        menu(a, R.id.prev);
        assertEquals(2024, store.year);

        CalendarDay second = (CalendarDay) list(a).getAdapter().getItem(1);
        // A long press opens the country holiday chooser, with the row's reminder source as the
        // key extra.
        row(list(a), 1).findViewById(R.id.bg).performLongClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(CountryHolidayChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(second.reminder.source, chooser.getStringExtra("key"));

        // A tap jumps to the month section (6) with the row's month and day set in the store.
        row(list(a), 1).findViewById(R.id.bg).performClick();
        settle();
        assertEquals(6, HomeActivity.selectedSection);
        assertEquals(second.month, store.month);
        assertEquals(second.day, store.day);
    }

    @Test
    public void customDatesListSortYearAddEditDelete() throws Exception {
        HomeActivity a = open(R.id.navCustomDay);
        assertEquals(2, HomeActivity.selectedSection);
        // ranges and dates starting after the year are left out
        assertEquals(asList("Zoo opening (35)", "Wedding (25)"), titles(a));
        menu(a, R.id.sort);
        assertEquals(asList("Wedding (25)", "Zoo opening (35)"), titles(a));
        menu(a, R.id.next);
        assertEquals(asList("Wedding (26)", "Zoo opening (36)"), titles(a));

        a.findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomDateAddActivity.class.getName(), add.getComponent().getClassName());
        // Adding a plain date passes endDate false and the current year, not the year shown in the
        // list.
        assertFalse(add.getBooleanExtra("endDate", true));
        assertEquals(new CalendarDate().getYear(), add.getIntExtra("year", 0));

        // After sorting, row 0 is Wedding, the first stored custom date; it opens with edit extra
        // 1 and month 6.
        row(list(a), 0).findViewById(R.id.item).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("edit", 0));
        assertEquals(6, edit.getIntExtra("month", 0));

        // Cancelling the long-press dialog leaves both rows; the popup's delete item then removes
        // Wedding once confirmed.
        row(list(a), 0).findViewById(R.id.item).performLongClick();
        confirm(false);
        assertEquals(2, list(a).getAdapter().getCount());
        row(list(a), 0).findViewById(R.id.popup_menu).performClick();
        popup(R.id.delete);
        confirm(true);
        assertEquals(asList("Zoo opening (36)"), titles(a));
        TestSupport.resetStore();
        List<String> kept = new ArrayList<>();
        for (RangeEvent e : CalendarStore.getInstance(ctx).getCustomDates()) kept.add(e.title);
        // The reload keeps the other five entries in their stored order, including the ranges and
        // Later that this list never showed.
        assertEquals(asList("Zoo opening", "Later", "Trip", "Winter", "Old"), kept);
    }

    @Test
    public void birthdaysListAgeDeathAddEditDeleteSavesBirthdayFile() throws Exception {
        HomeActivity a = open(R.id.navBirthday);
        assertEquals(3, HomeActivity.selectedSection);
        // all 2025 dates lie more than a week back, so they are shown for 2026
        assertEquals(asList("Anna (46)", "Bert (*16)", "Carl (25)"), titles(a));

        a.findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(BirthdayAddActivity.class.getName(), add.getComponent().getClassName());
        // Adding a birthday passes year 0.
        assertEquals(0, add.getIntExtra("year", -1));

        // Row 2 is Carl, the third stored birthday; it opens with edit extra 3 and birth year
        // 2001.
        row(list(a), 2).findViewById(R.id.item).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(BirthdayAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("edit", 0));
        assertEquals(2001, edit.getIntExtra("year", 0));

        row(list(a), 1).findViewById(R.id.item).performLongClick();
        confirm(true);
        assertEquals(asList("Anna (46)", "Carl (25)"), titles(a));
        // After deleting Bert, the reload has two birthdays with Carl second, and still all six
        // custom dates.
        TestSupport.resetStore();
        assertEquals(2, CalendarStore.getInstance(ctx).getBirthdays().size());
        assertEquals("Carl", CalendarStore.getInstance(ctx).getBirthdays().get(1).title);
        assertEquals(6, CalendarStore.getInstance(ctx).getCustomDates().size());
    }

    @Test
    public void rangesListYearFilterEditDelete() throws Exception {
        HomeActivity a = open(R.id.navVacation);
        assertEquals(4, HomeActivity.selectedSection);
        // active on 1 Jan, or starting in the year; the 2020 range is not shown
        assertEquals(asList("Winter", "Trip"), titles(a));
        menu(a, R.id.sort);
        assertEquals(asList("Trip", "Winter"), titles(a));
        // In 2024 only Winter, which starts that year, is listed; next returns to 2025 and keeps
        // the sorted order Trip, Winter.
        menu(a, R.id.prev);
        assertEquals(asList("Winter"), titles(a));
        menu(a, R.id.next);

        a.findViewById(R.id.add_button).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("endDate", false));
        // Trip, the fourth stored custom date, opens with edit extra 4; range editors get endDate
        // true.
        row(list(a), 0).findViewById(R.id.item).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(4, edit.getIntExtra("edit", 0));
        assertTrue(edit.getBooleanExtra("endDate", false));

        row(list(a), 0).findViewById(R.id.item).performLongClick();
        confirm(true);
        assertEquals(asList("Winter"), titles(a));
        TestSupport.resetStore();
        // Deleting Trip leaves five custom dates after the reload.
        assertEquals(5, CalendarStore.getInstance(ctx).getCustomDates().size());
    }

    /**
     * Builds a Schedule with the given title, icon index, and rules added in order.
     */
    Schedule plan(String title, int icon, Rule... rules) {
        Schedule s = new Schedule(ctx);
        s.title = title;
        s.iconIndex = icon;
        for (Rule r : rules) s.addRule(r);
        return s;
    }

    @Test
    public void schedulesListFilterOpenDeleteCopyCommute() throws Exception {
        CalendarDate soon = new CalendarDate();
        soon.addDays(3);
        DailyRule daily = new DailyRule();
        daily.setStartDate(2024, 1, 1);
        daily.setTime(7, 30);
        store.addDate(ctx, plan("Gym", 0, daily));
        // Dentist has icon 3 and a single date three days ahead; Tax's only date lies in 2020, so
        // it is past.
        store.addDate(ctx, plan("Dentist", 3, new OnceRule(soon.getYear(), soon.getMonth(), soon.getDayOfMonth(), 10, 0)));
        store.addDate(ctx, plan("Tax", 0, new OnceRule(2020, 5, 1, 9, 0)));
        store.saveDates(ctx);
        HomeActivity a = open(R.id.navScheduling);
        assertEquals(5, HomeActivity.selectedSection);
        ListView lv = a.findViewById(R.id.schedules);
        // past schedule first, the list starts at the first upcoming one
        assertEquals(asList("Tax", "Gym", "Dentist"), titles(lv));
        // The list opens scrolled to Gym, position 1.
        assertEquals(1, lv.getFirstVisiblePosition());
        menu(a, R.id.sort);
        assertEquals(asList("Dentist", "Gym", "Tax"), titles(lv));
        menu(a, R.id.sort);
        assertEquals(View.GONE, a.findViewById(R.id.icon1).getVisibility());
        // icon3 keeps only the schedules with icon index 3 (Dentist), and a second tap shows all
        // three again.
        a.findViewById(R.id.icon3).performClick();
        assertEquals(asList("Dentist"), titles(lv));
        a.findViewById(R.id.icon3).performClick();
        assertEquals(3, lv.getAdapter().getCount());

        // Row 1 is Gym, which opens the editor on rule 0 and becomes the selected schedule.
        row(lv, 1).findViewById(R.id.item).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SchedulingEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("planIndex", -1));
        assertEquals("Gym", store.selectedSchedule.title);

        row(lv, 1).findViewById(R.id.popup_menu).performClick();
        // Copy opens the editor on a schedule whose first rule is a different object from daily.
        // The store still holds three schedules.
        popup(R.id.copy);
        assertEquals(SchedulingEditorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotSame(daily, store.selectedSchedule.rules.get(0));
        assertEquals(3, store.getDates().size());

        row(lv, 1).findViewById(R.id.popup_menu).performClick();
        popup(R.id.commute);
        // The commute dialog's item 2 turns the first rule into a WeeklyRule that keeps 7:30.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertTrue(store.selectedSchedule.rules.get(0) instanceof WeeklyRule);
        assertEquals(7, store.selectedSchedule.rules.get(0).hour);
        assertEquals(30, store.selectedSchedule.rules.get(0).minute);
        assertEquals(SchedulingEditorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Deleting Tax, row 0, leaves two schedules after the reload.
        row(lv, 0).findViewById(R.id.item).performLongClick();
        confirm(true);
        assertEquals(asList("Gym", "Dentist"), titles(lv));
        TestSupport.resetStore();
        assertEquals(2, CalendarStore.getInstance(ctx).getDates().size());
    }

    @Test
    public void birthdaysMoreThanAWeekPastMoveToNextYearAndYearsWrap() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        // Seven lies exactly one week back and Eight one day more; both were born in 2000.
        java.time.LocalDate d7 = today.minusDays(7), d8 = today.minusDays(8);
        store.getBirthdays().clear();
        store.getBirthdays().add(person("Seven", d7.getDayOfMonth(), d7.getMonthValue(), 2000, 0));
        store.getBirthdays().add(person("Eight", d8.getDayOfMonth(), d8.getMonthValue(), 2000, 0));
        store.saveBirthdays(ctx);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int y = today.getYear();
        store.year = y;
        a.findViewById(R.id.navBirthday).performClick();
        settle();
        // in the first days of January both dates lie at the end of this year
        int y8 = d8.getYear() == y ? y + 1 : y;
        List<String> t = titles(a);
        assertTrue(t.toString(), t.contains("Seven (" + (y - 2000) + ")"));
        assertTrue(t.toString(), t.contains("Eight (" + (y8 - 2000) + ")"));

        store.year = 9999;
        a.findViewById(R.id.navCustomDay).performClick();
        settle();
        // In 9999, all three plain dates have started, and the ranges are left out.
        assertEquals(3, titles(a).size());
        menu(a, R.id.next);
        // Next wraps 9999 around to year 0, where no date has started yet; prev wraps back to
        // 9999.
        assertEquals(0, store.year);
        assertTrue(titles(a).isEmpty());
        menu(a, R.id.prev);
        assertEquals(9999, store.year);
    }
}
