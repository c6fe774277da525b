/*
 * Tests the parser that finds dates, times, ranges, weekdays, months and recurrence rules in free
 * text, using the application context. Results are compared as year-month-day strings, and
 * expectations that depend on today are computed from the current date, so the tests hold on any
 * day.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.content.Context;

import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DateTextParserTest {

    final Context c = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; the reference for dates without a year and for relative dates.
     */
    final CalendarDate today = new CalendarDate();

    /**
     * Null passes through, so a failed parse shows up as null in the assertion instead of
     * throwing.
     */
    static String ymd(CalendarDate d) {
        return d == null ? null : d.getYear() + "-" + d.getMonth() + "-" + d.getDayOfMonth();
    }

    /** A date without a year lies in this year, or in the next when its month has passed. */
    String noYear(int month, int day) {
        // A month equal to the current one stays in this year even if its day has passed; only an
        // earlier month moves to the next year.
        return (month < today.getMonth() ? today.getYear() + 1 : today.getYear()) + "-" + month + "-" + day;
    }

    String inDays(int n) {
        CalendarDate d = new CalendarDate();
        // Adds n days to today and leaves month and year rollovers to CalendarDate.
        d.addDays(n);
        return ymd(d);
    }

    @Test
    public void fullDatesInEachSupportedForm() {
        for (String text : new String[] {"15.01.2015", "on 01/15/15 ok", "January 15 2015", "15 January 2015",
                "15. January 2015", "15 Jan 2015", "15.Jan 2015"}) {
            assertEquals(text, "2015-1-15", ymd(DateTextParser.parseAnyDate(c, text)));
        }
        // Day 32 is out of range, so the parse gives null rather than rolling over into February.
        assertNull(DateTextParser.parseAnyDate(c, "32.01.2015"));
        assertNull(DateTextParser.parseAnyDate(c, "Buy milk"));
    }

    @Test
    public void twoDigitYearsPivotTenYearsAhead() {
        // If the current year ends in 25, the pivot is 35: 34 reads as 2034 and 35 as 1935, while
        // 86 lies above the pivot and gives 1986.
        int pivot = today.getYear() % 100 + 10;
        int century = today.getYear() - today.getYear() % 100;
        assertEquals("1986-1-8", ymd(DateTextParser.parseAnyDate(c, "8.1.86")));
        assertEquals((century + pivot - 1) + "-1-8", ymd(DateTextParser.parseAnyDate(c, "8.1." + (pivot - 1))));
        assertEquals((century - 100 + pivot) + "-1-8", ymd(DateTextParser.parseAnyDate(c, "8.1." + pivot)));
    }

    @Test
    public void datesWithoutYearComeNext() {
        for (String text : new String[] {"18.Jul", "18.07.", "Jul 18", "July 18th", "18 July"}) {
            assertEquals(text, noYear(7, 18), ymd(DateTextParser.parseAnyDate(c, text)));
        }
        // 2.1. is read as day 2 of January.
        assertEquals(noYear(1, 2), ymd(DateTextParser.parseAnyDate(c, "2.1.")));
    }

    @Test
    public void relativeDatesAndWeekdays() {
        assertEquals(inDays(1), ymd(DateTextParser.parseAnyDate(c, "tomorrow")));
        assertEquals(inDays(2), ymd(DateTextParser.parseAnyDate(c, "day after tomorrow")));
        assertEquals(inDays(3), ymd(DateTextParser.parseAnyDate(c, "in 3 days")));
        assertEquals(inDays(3), ymd(DateTextParser.parseAnyDate(c, "in three days")));
        CalendarDate friday = DateTextParser.parseAnyDate(c, "Friday");
        assertEquals(java.util.Calendar.FRIDAY, friday.getDayOfWeek());
        // A weekday name alone gives that weekday on or after today.
        assertTrue(friday.compareDate(today) >= 0);
        CalendarDate monday = new CalendarDate(2031, 5, 12);
        // May 12, 2031 is a Monday, so the Friday named in the text is four days later, the 16th.
        assertEquals("2031-5-16", ymd(DateTextParser.setNextWeekday(c, monday, "see you friday")));
        assertEquals("2031-5-12", ymd(monday));
        // setNextWeekday leaves its argument unchanged when it finds a weekday, and returns the
        // very same object when it finds none.
        assertSame(monday, DateTextParser.setNextWeekday(c, monday, "no day named"));
    }

    @Test
    public void timesSetHourAndMinute() {
        // Each pair is an input and the expected hour:minute with unpadded minutes; 12:15 am maps
        // to hour 0 and 9 p.m. to 21.
        String[][] cases = {{"8:30 pm", "20:30"}, {"12:15 am", "0:15"}, {"9 p.m.", "21:0"}, {"11.45", "11:45"},
                {"11h30", "11:30"}, {"10 o'clock", "10:0"}, {"Dentist 12.05.2031 at 14:05", "14:5"}};
        for (String[] t : cases) {
            CalendarDate d = DateTextParser.parseAnyDate(c, t[0]);
            assertEquals(t[0], t[1], d.getHour() + ":" + d.getMinute());
            assertTrue(t[0], DateTextParser.containsDateInfo(c, t[0]));
        }
        assertEquals("2031-5-12", ymd(DateTextParser.parseAnyDate(c, "Dentist 12.05.2031 at 14:05")));
        // A date without a time gives false, so containsDateInfo here turns on the time part.
        assertFalse(DateTextParser.containsDateInfo(c, "Dentist 12.05.2031"));
    }

    @Test
    public void dateRangesGiveStartAndEnd() {
        // Each case is an input, its start and its end; ranges without a year use noYear, and a
        // bare end day takes the start's month.
        String[][] cases = {
                {"12.05.2031 - 20.05.2031", "2031-5-12", "2031-5-20"},
                {"12.05.2031 until 20.05.2031", "2031-5-12", "2031-5-20"},
                {"8. January 2031 - 7. February 2031", "2031-1-8", "2031-2-7"},
                {"05/12/2031 - 05/20/2031", "2031-5-12", "2031-5-20"},
                {"3. - 5. March", noYear(3, 3), noYear(3, 5)},
                {"12.05. - 20.05.", noYear(5, 12), noYear(5, 20)},
                {"Mar 3 - Apr 5", noYear(3, 3), noYear(4, 5)},
                {"March 3rd - 5th", noYear(3, 3), noYear(3, 5)}};
        for (String[] r : cases) {
            List l = DateTextParser.parseDateRanges(c, r[0]);
            assertEquals(r[0], 2, l.size());
            assertEquals(r[0], r[1], ymd((CalendarDate) l.get(0)));
            assertEquals(r[0], r[2], ymd((CalendarDate) l.get(1)));
        }
        assertNull(DateTextParser.parseDateRanges(c, "12.05.2031"));
        // A single date is not a range and yields null, while text shaped like a range with
        // unknown month words yields an empty list.
        assertEquals(0, DateTextParser.parseDateRanges(c, "Fair 8. Foo 2031 - 9. Bar 2031").size());
    }

    @Test
    public void recurrenceWordsChooseTheRule() {
        assertEquals(1, ((DailyRule) DateTextParser.parseSchedule(c, "Water plants daily")).getDayStep());
        // A German phrase is recognized as well and sets a step of 2.
        assertEquals(2, ((DailyRule) DateTextParser.parseSchedule(c, "jeden zweiten Tag")).getDayStep());
        assertEquals(3, ((DailyRule) DateTextParser.parseSchedule(c, "every 3 days")).getDayStep());
        assertEquals(2, ((WeeklyRule) DateTextParser.parseSchedule(c, "every two weeks")).getWeekInterval());
        assertEquals(1, ((WeeklyRule) DateTextParser.parseSchedule(c, "Monday to Wednesday")).getWeekInterval());
        MonthlyRule fixed = (MonthlyRule) DateTextParser.parseSchedule(c, "rent on the 15th of every month");
        assertTrue(fixed.isModeDayOfMonth());
        assertEquals(15, fixed.getDayOfMonth());
        // Ordinals run 0 for first, 1 for second and 3 for last, and weekdays count from 0 for
        // Monday, so last Friday is ordinal 3, weekday 4.
        MonthlyRule last = (MonthlyRule) DateTextParser.parseSchedule(c, "last Friday");
        assertTrue(last.isModeWeekday());
        assertEquals(3, last.getOrdinal());
        assertEquals(4, last.getWeekday());
        assertEquals(0, ((MonthlyRule) DateTextParser.parseSchedule(c, "first Monday")).getOrdinal());
        assertEquals(2, ((YearlyScheduling) DateTextParser.parseSchedule(c, "every 2 years")).getInterval());
        // Text with no recurrence word, or with every followed by nothing, gives null.
        assertNull(DateTextParser.parseSchedule(c, "Buy milk"));
        assertNull(DateTextParser.parseSchedule(c, "Call mum every\n"));
    }

    @Test
    public void weekdayAndMonthRangesWrapAround() {
        // Weekday arrays start at Monday; Friday to Monday wraps over the weekend and sets Friday,
        // Saturday, Sunday and Monday.
        assertEquals(Arrays.asList(true, false, false, false, true, true, true),
                Arrays.asList(DateTextParser.parseWeekdays(c, "Friday to Monday")));
        assertEquals(Arrays.asList(false, true, false, true, false, false, false),
                Arrays.asList(DateTextParser.parseWeekdays(c, "tuesday and Thursday")));
        // Month arrays start at January; November to February wraps over the year end.
        assertEquals(Arrays.asList(true, true, false, false, false, false, false, false, false, false, true, true),
                Arrays.asList(DateTextParser.parseMonths(c, "November to February")));
    }
}
