/*
 * Tests a yearly schedule that repeats the start date's day and month at 12:00 every interval
 * years, counted from the start year. The result never falls before the start, excluded
 * occurrences are skipped, and nothing comes after the end date.
 */
package de.brilefen.endlesscalendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class YearlySchedulingTest {

    /** Every interval years from 2020-07-14 at 12:00. */
    private static YearlyScheduling rule(int interval) {
        YearlyScheduling rule = new YearlyScheduling();
        rule.setTime(12, 0);
        rule.setInterval(interval);
        rule.setStartDate(2020, 7, 14);
        return rule;
    }

    @Test
    public void dayPassedThisYearGoesToNextYear() {
        // July 14, 2024 lies before the August 1 search start, so the next occurrence is in 2025.
        assertEquals(new CalendarDate(2025, 7, 14, 12, 0, 0), rule(1).nextDate(null, new CalendarDate(2024, 8, 1), false));
    }

    @Test
    public void intervalCountsFromTheStartYear() {
        // With interval 2 from 2020 the years are 2020, 2022 and 2024, so the first one after
        // January 2021 is 2022.
        assertEquals(new CalendarDate(2022, 7, 14, 12, 0, 0), rule(2).nextDate(null, new CalendarDate(2021, 1, 1), false));
    }

    @Test
    public void neverBeforeTheStartDate() {
        assertEquals(new CalendarDate(2020, 7, 14, 12, 0, 0), rule(1).nextDate(null, new CalendarDate(2018, 1, 1), false));
    }

    @Test
    public void excludedYearsAreSkipped() {
        YearlyScheduling r = rule(1);
        r.excludedDates.add(new CalendarDate(2025, 7, 14));
        r.excludedDates.add(new CalendarDate(2026, 7, 14));
        // Both 2025 and 2026 are excluded, so the search carries on to 2027.
        assertEquals(new CalendarDate(2027, 7, 14, 12, 0, 0), r.nextDate(null, new CalendarDate(2024, 8, 1), false));
    }

    @Test
    public void nothingAfterTheEndDate() {
        YearlyScheduling r = rule(1);
        r.setEndDate(2024, 1, 1);
        // The next July 14 after August 2023 falls in 2024, already past the January 1, 2024 end.
        assertNull(r.nextDate(null, new CalendarDate(2023, 8, 1), false));
    }
}
