/*
 * Tests a schedule that holds several rules. findOccurrence returns the earliest occurrence over
 * all of them as an Occurrence carrying the winning rule's index and time: one-time rules count by
 * how far they lie in the past, and ended rules drop out. The tests also cover how schedules with
 * and without a next time sort, and how copying a single rule keeps the attendees.
 */
package de.brilefen.endlesscalendar.schedule.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class ScheduleTest {

    private static DailyRule dailyAt9() {
        DailyRule daily = new DailyRule();
        daily.setTime(9, 0);
        daily.setStartDate(2024, 3, 1);
        return daily;
    }

    @Test
    public void earliestOccurrenceOverAllRules() {
        MonthlyRule monthly = new MonthlyRule();
        monthly.setDayOfMonth(15);
        // The monthly rule's March 15 comes after the yearly rule's March 10, so index 1 must win.
        monthly.setTime(10, 0);
        YearlyScheduling yearly = new YearlyScheduling();
        yearly.setStartDate(2024, 3, 10);
        Schedule s = new Schedule(null);
        s.addRule(monthly);
        s.addRule(yearly);
        Occurrence o = s.findOccurrence(new CalendarDate(2024, 3, 1));
        assertEquals(1, o.index);
        // The yearly rule was given no time, so 12:00 is the time it uses when none is set.
        assertEquals(new CalendarDate(2024, 3, 10, 12, 0, 0), o.time);
    }

    @Test
    public void pastOnceRuleDoesNotHideTheNextOccurrence() {
        Schedule s = new Schedule(null);
        s.addRule(dailyAt9());
        s.addRule(new OnceRule(2024, 2, 1, 10, 0));
        Occurrence o = s.findOccurrence(new CalendarDate(2024, 3, 5, 12, 0, 0));
        assertEquals(0, o.index);
        // The once rule from February is a month past, so the daily rule's next 09:00, on March 6,
        // is chosen even though the once rule's date is earlier.
        assertEquals(new CalendarDate(2024, 3, 6, 9, 0, 0), o.time);
    }

    @Test
    public void runningOnceRuleWinsOverALaterOccurrence() {
        Schedule s = new Schedule(null);
        s.addRule(dailyAt9());
        s.addRule(new OnceRule(2024, 3, 5, 11, 30));
        Occurrence o = s.findOccurrence(new CalendarDate(2024, 3, 5, 12, 0, 0));
        assertEquals(1, o.index);
        // Here the once rule's 11:30 on the search day wins although it lies before the 12:00
        // search time; the daily rule would only have offered March 6.
        assertEquals(new CalendarDate(2024, 3, 5, 11, 30, 0), o.time);
    }

    @Test
    public void endedRuleIsSkippedAndAScheduleWithoutRulesSorts() {
        DailyRule ended = dailyAt9();
        ended.setEndDate(2024, 3, 3);
        Schedule s = new Schedule(null);
        s.addRule(ended);
        s.addRule(new OnceRule(2024, 3, 8, 10, 0));
        Occurrence o = s.findOccurrence(new CalendarDate(2024, 3, 5, 12, 0, 0));
        assertEquals(1, o.index);
        // The daily rule ended on March 3 and yields nothing from March 5, which leaves the once
        // rule at index 1.
        assertEquals(new CalendarDate(2024, 3, 8, 10, 0, 0), o.time);
        // one without a time sorts before one with
        assertEquals(-1, new Schedule(null).compareSchedules(s));
    }

    @Test
    public void copyForRuleKeepsAttendees() {
        Schedule s = new Schedule(null);
        s.addRule(dailyAt9());
        s.addRule(new OnceRule(2024, 3, 5, 11, 30));
        s.attendees.add(new Attendee(7, "Ann", "ann@example.org"));
        // copyForRule keeps only the rule at index 1, the once rule, but still carries over the
        // attendee list.
        Schedule copy = s.copyForRule(null, 1);
        assertEquals(1, copy.rules.size());
        assertEquals(OnceRule.class, copy.rules.get(0).getClass());
        assertEquals("Ann", copy.attendees.get(0).name);
    }
}
