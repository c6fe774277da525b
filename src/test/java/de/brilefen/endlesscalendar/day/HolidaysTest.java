/*
 * Checks the dates of entries that Holidays.getHolidays lists for a year, found by title through
 * dateOf: Easter-based feasts in 2024, no Easter before 1583, and Jewish feasts in the Gregorian
 * year they fall in. Some titles are literal strings, others come from string resources.
 */
package de.brilefen.endlesscalendar.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.brilefen.endlesscalendar.R;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** "month/day" of the first entry with this title, or null. */
    private static String dateOf(List<CalendarEntry> entries, String title) {
        for (CalendarEntry e : entries) {
            // Month and day are joined without zero padding, so April 1 reads 4/1.
            if (e.title.equals(title)) return e.month + "/" + e.day;
        }
        return null;
    }

    @Test
    public void easterBasedDates2024() {
        // Easter Sunday 2024 is March 31.
        List<CalendarEntry> h = Holidays.getHolidays(2024, context, true);
        // 2/12 is 48 days before March 31, counting 2024's February 29.
        assertEquals("2/12", dateOf(h, "Rosenmontag"));
        assertEquals("2/14", dateOf(h, "Aschermittwoch"));
        assertEquals("3/29", dateOf(h, context.getString(R.string.kar)));
        assertEquals("3/31", dateOf(h, context.getString(R.string.ostern1)));
        assertEquals("4/1", dateOf(h, context.getString(R.string.ostern2)));
        assertEquals("5/9", dateOf(h, context.getString(R.string.himmelfahrt)));
        assertEquals("5/19", dateOf(h, context.getString(R.string.pfingsten1)));
        assertEquals("5/20", dateOf(h, context.getString(R.string.pfingsten2)));
        assertEquals("5/30", dateOf(h, "Fronleichnam"));
    }

    @Test
    public void easterFeastsOnlyFrom1583() {
        // A year before 1583 must yield no Easter Sunday entry at all, not a wrong date.
        assertNull(dateOf(Holidays.getHolidays(1500, context, true), context.getString(R.string.ostern1)));
    }

    @Test
    public void jewishFeastsFallInTheirGregorianYear() {
        List<CalendarEntry> h2023 = Holidays.getHolidays(2023, context, true);
        // Rosh Hashana of 5784 sits in 2023's list, while Purim and Passover of that same Hebrew
        // year sit in 2024's.
        assertEquals("9/16", dateOf(h2023, "Rosh Hashana"));
        List<CalendarEntry> h2024 = Holidays.getHolidays(2024, context, true);
        assertEquals("3/24", dateOf(h2024, "Purim"));
        assertEquals("4/23", dateOf(h2024, "Passover"));
    }
}
