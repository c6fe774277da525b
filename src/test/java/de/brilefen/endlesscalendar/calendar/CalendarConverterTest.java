/*
 * Checks the converter against three dated feasts of Hebrew year 5784 in both directions, the
 * Hebrew year of a Gregorian year, and the leap rule. Every date assertion compares one joined
 * day.month.year string, so a failure shows the whole date at once.
 */
package de.brilefen.endlesscalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hebrew months: Nisan = 1, Tishrei = 7, Adar II = 13. */
public class CalendarConverterTest {
    private final CalendarConverter converter = new CalendarConverter();

    static void assertDate(int d, int m, int y, HebrewDate date) {
        assertEquals(d + "." + m + "." + y, date.getDay() + "." + date.getMonth() + "." + date.getYear());
    }

    @Test
    public void hebrewToGregorianOnKnownFeasts() {
        assertDate(16, 9, 2023, CalendarUtil.persianToGregorian(new HebrewDate(1, 7, 5784), converter)); // Rosh Hashana
        // 5784 is a leap year, as asserted below, so month 13 exists for Purim.
        assertDate(24, 3, 2024, CalendarUtil.persianToGregorian(new HebrewDate(14, 13, 5784), converter)); // Purim
        assertDate(23, 4, 2024, CalendarUtil.persianToGregorian(new HebrewDate(15, 1, 5784), converter)); // Pesach
    }

    @Test
    public void gregorianToHebrewOnKnownFeasts() {
        // These inputs are the expected results of the first test, so each pair must convert back
        // and forth.
        assertDate(1, 7, 5784, CalendarUtil.gregorianToPersian(new HebrewDate(16, 9, 2023), converter));
        assertDate(14, 13, 5784, CalendarUtil.gregorianToPersian(new HebrewDate(24, 3, 2024), converter));
        assertDate(15, 1, 5784, CalendarUtil.gregorianToPersian(new HebrewDate(23, 4, 2024), converter));
    }

    @Test
    public void hebrewYearIsTheOneContainingFirstOfDecember() {
        assertEquals(5784, CalendarUtil.persianYearOf(2023));
        assertEquals(5785, CalendarUtil.persianYearOf(2024));
    }

    @Test
    public void leapYearsFollowTheNineteenYearCycle() {
        // Neighbouring years give one common and one leap year, the leap one with 13 months.
        assertTrue(converter.isHebrewLeapYear(5784));
        assertFalse(converter.isHebrewLeapYear(5783));
        assertEquals(13, converter.monthsInHebrewYear(5784));
    }
}
