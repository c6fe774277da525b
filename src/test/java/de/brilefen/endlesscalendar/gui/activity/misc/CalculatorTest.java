/*
 * Robolectric tests for CalculatorActivity's day counter and weekday finder. setUp resets the
 * store and holidays and sets the activity's static mode field, which would otherwise keep its
 * value from one test to the next. range builds a counter intent from two dates with 1-based
 * months; launch starts the activity and idles the main looper; counters reads the six result
 * texts into one "a|b|…|" string. Wheels are moved with scroll, and the assertions check the
 * recomputed counters or the finder's list.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Day counter and weekday finder, and the counting rules. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private CalendarStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        Holidays.reset();
        CalculatorActivity.mode = 1;
        store = CalendarStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static CalculatorActivity launch(Intent intent) {
        CalculatorActivity a = Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
        // Idling runs posted work so the counters are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent range(int y1, int m1, int d1, int y2, int m2, int d2) {
        // The "caluclator" key and the y1…d2 keys are the extras the activity reads; an end date
        // before the start is allowed.
        return new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("caluclator", 1)
                .putExtra("y1", y1).putExtra("m1", m1).putExtra("d1", d1)
                .putExtra("y2", y2).putExtra("m2", m2).putExtra("d2", d2);
    }

    /** days, weeks, workdays, Saturdays, Sundays, holidays as shown. */
    private static String counters(CalculatorActivity a) {
        int[] ids = {R.id.day_counter, R.id.weeks, R.id.workday_counter, R.id.saturday_counter,
                R.id.sunday_counter, R.id.holiday_counter};
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Commas are dropped and whitespace trimmed, so "1,234" would read as 1234; each value
            // ends with "|", e.g. "17|(2 weeks and 3 days)|…".
            b.append(((TextView) a.findViewById(id)).getText().toString().replace(",", "").trim()).append('|');
        }
        return b.toString();
    }

    /** Moves a wheel the way a finished scroll does. */
    private static void scroll(CalculatorActivity a, int id, int item) {
        ((WheelView) a.findViewById(id)).setCurrentItem(item, true);
    }

    @Test
    public void dayCounterStartedFromTheRangeEditor() {
        // The range editor is given an end date so its calculator button passes both dates on.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CustomDateAddActivity.class)
                .putExtra("endDate", true).putExtra("day", 20).putExtra("month", 12).putExtra("year", 2024)
                .putExtra("day2", 2).putExtra("month2", 1).putExtra("year2", 2025);
        CustomDateAddActivity editor = Robolectric.buildActivity(CustomDateAddActivity.class, edit).setup().get();
        editor.findViewById(R.id.btnCalculator).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), next.getComponent().getClassName());

        CalculatorActivity a = launch(next);
        // Fri 2024-12-20 .. Thu 2025-01-02: 13 days, Christmas (2) and New Year's Day, Silvester is no holiday
        assertEquals("13|(1 weeks and 6 days)|9|2|2|3|", counters(a));
    }

    @Test
    public void countingRules() {
        CalculatorActivity a = launch(range(2024, 3, 1, 2024, 3, 18));
        // Fri 1 .. Mon 18 March 2024: end day not counted, no holiday
        assertEquals("17|(2 weeks and 3 days)|11|3|3|0|", counters(a));

        // end before start: swapped (Easter Monday 2024-04-01 .. start 2024-03-18 is Mon..Mon, two weeks)
        int base = Calendar.getInstance().get(Calendar.YEAR);
        // Month and day items are zero-based: items 3 and 0 set 1 April, and items 2 and 17 set 18
        // March, leaving the end before the start.
        scroll(a, R.id.wheel_month2, 3);
        scroll(a, R.id.wheel_day2, 0);
        scroll(a, R.id.wheel_month1, 3);
        scroll(a, R.id.wheel_day1, 0);
        scroll(a, R.id.wheel_month2, 2);
        scroll(a, R.id.wheel_day2, 17);
        // Year item 100 is the current year, so 2024 sits at 2024 - base + 100.
        assertEquals(2024 - base + 100, ((WheelView) a.findViewById(R.id.wheel_year1)).getCurrentItem());
        // start 2024-04-01, end 2024-03-18: counted 03-18 .. 04-01, Good Friday, Easter Sunday and Monday
        assertEquals("14|(2 weeks and 0 days)|10|2|2|3|", counters(a));

        // incomplete extras (month 0) are not used: both dates are today
        CalculatorActivity b = launch(range(2024, 0, 1, 2024, 3, 18));
        // Both dates default to today, so zero days are counted.
        assertEquals("0", ((TextView) b.findViewById(R.id.day_counter)).getText().toString().trim());
    }

    @Test
    public void weekdayFinderListsDatesAndOpensTheMonth() {
        store.year = 2024; // the home screen's year
        CalculatorActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class));
        a.findViewById(R.id.navWeekdayFinder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // preset: Friday the 13th from 2024
        a.findViewById(R.id.seek).performClick();
        ListView list = a.findViewById(R.id.weekdayList);
        // The preset search starts in store.year, so the first Friday the 13th listed is in
        // September 2024 and the second in December 2024.
        assertEquals(50, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString(), list.getAdapter().getItem(0).toString().contains("September 13, 2024"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("December 13, 2024"));

        // Clicking a result writes its date into the store, sets editIndex to 6 and starts
        // HomeActivity.
        shadowOf(list).performItemClick(1);
        assertEquals(2024, store.year);
        assertEquals(12, store.month);
        assertEquals(13, store.day);
        assertEquals(6, store.editIndex);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Monday the 31st from 9998: months without a 31st are skipped, the search stops after 9999
        scroll(a, R.id.wheel_weekday, 0);
        scroll(a, R.id.wheel_dayOfMonth, 30);
        scroll(a, R.id.wheel_startyear1000, 9);
        scroll(a, R.id.wheel_startyear100, 9);
        scroll(a, R.id.wheel_startyear10, 9);
        // Weekday item 0 is Monday and day item 30 the 31st; the four digit wheels 9, 9, 9, 8 make
        // the start year 9998.
        scroll(a, R.id.wheel_startyear1, 8);
        a.findViewById(R.id.seek).performClick();
        // 9998: Aug 31; 9999: May 31
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString(), list.getAdapter().getItem(0).toString().startsWith("Monday, August 31, 9998"));
    }
}
