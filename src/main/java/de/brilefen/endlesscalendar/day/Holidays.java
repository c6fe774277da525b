/*
 * Builds the list of holiday and observance entries for one Gregorian year. The entries come from
 * fixed dates, day offsets from Easter Sunday, weekday rules found by stepping one shared
 * Calendar, and Hebrew dates converted through CalendarUtil and CalendarConverter. getHolidays is
 * the public entry point. For each entry it asks CalendarStore whether that entry is enabled,
 * using a country code and a key, unless the actively flag forces every entry in. Entries are
 * appended in code order and never sorted. A settings-filtered result is kept in two static fields
 * and returned again for the same year until reset clears them, so a settings change shows only
 * after reset or a different year.
 */
package de.brilefen.endlesscalendar.day;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.calendar.CalendarConverter;
import de.brilefen.endlesscalendar.calendar.CalendarUtil;
import de.brilefen.endlesscalendar.calendar.HebrewDate;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stateless apart from the static cache. Every method is static, and easterSunday and addDays are
 * the helpers that feed the Easter-relative entries of getHolidays.
 */
public class Holidays {

    /**
     * Modulus for the first step of easterSunday and multiplier in its x4 term; it is used nowhere
     * else.
     */
    private static final int st = 19;

    /**
     * Year of the cached list; -1 together with a null list means nothing is cached, and reset
     * restores both values.
     */
    private static int cachedYear = -1;
    /**
     * Same list instance that getHolidays returned for cachedYear; later calls for that year hand
     * back this object itself, so a caller that edits it changes what later callers get.
     */
    private static List<CalendarEntry> cachedHolidays = null;

    /**
     * Computus, i.e. calculation of the Easter Sunday for a given year
     * (Gregorian calendar).
     * 
     * @param year
     *            year number
     */
    private static Date easterSunday ( int year )
    {
        // Integer-only Easter calculation; every division truncates, and the order of the terms
        // matters. Worked example for 2024: x1=10, x2=20, x3=24, x4=214%30=4, x5=40%7=5,
        // x6=4+5-0+114=123, month=123/31=3, day=123%31+1=31, giving 31 March 2024.
        int x1 = year % st;
        int x2 = year/100;
        int x3 = year%100;
        int x4 = ( (st * x1) + x2 - (x2/4) - ( (x2-(x2+8)/25+1) /3 ) + 15 ) % 30;
        int x5 = ( 32 + 2 * (x2%4) + 2 * (x3/4) - x4 - (x3%4) ) % 7;
        int x6 = x4 + x5 - 7 * ( (x1 + 11 * x4 + 22 * x5) / 451 ) + 114;
        // x6 lands between 3*31 and 4*31+30, so month is 3 or 4 and day is the one-based
        // remainder; day 31 is valid because March is the only month it can pair with in practice
        // (123 gives March 31).
        int month = x6/31;
        int day = (x6%31)+1;
        // getInstance starts from the current moment, so only year, month and day are overwritten
        // and the time of day of the call is kept. Month is zero-based in Calendar, hence month -
        // 1.
        Calendar dt = Calendar.getInstance();
        dt.set( year, month - 1, day );
        return dt.getTime();
    }

    /**
     * Shifts by calendar days through Calendar.add, so month and year boundaries roll over
     * correctly; a negative count moves backwards, for example -48 from 31 March 2024 gives 12
     * February.
     */
    private static Date addDays(final Date d, final int days) {
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Returns the holidays of the given year.
     *
     * @param year gregorian year
     * @param context context for string resources and settings
     * @param actively if set, all holidays are returned regardless of the settings and nothing is cached
     * @return list of holidays
     */
    public static List<CalendarEntry> getHolidays(final int year, final Context context, final boolean actively) {

        // The cache is keyed only by year; a call with actively set neither reads nor writes it,
        // so a full list never replaces the filtered one.
        if ((!actively) && (cachedYear == year) && (cachedHolidays != null)) {

            return cachedHolidays;

        }

        // Entries are appended in code order with no sorting or de-duplication; with actively set,
        // several dates appear more than once under different country codes.
        final List<CalendarEntry> holidays = new ArrayList<CalendarEntry>();
        // Shared scratch Calendar for every weekday-rule date below. Each computation starts with
        // cal.set, so earlier blocks do not leak into later ones, but cal must not be read between
        // a set and its own adjustment.
        final Calendar cal = Calendar.getInstance();

        // The empty country code is used for entries shown for every region; the other codes such
        // as "de", "at" or "us" are passed both to the settings lookup and to the entry.
        CalendarStore calendarStore = CalendarStore.getInstance(context);

        if (actively || calendarStore.isHolidayEnabled("", "newyear"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.newyear), 1, 1, DayType.holiday, false, ""));

        if (actively || calendarStore.isHolidayEnabled("", "heilige3koenige"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.heiligedreikoenige), 1, 6, DayType.holiday, false, ""));

        if (actively || calendarStore.isHolidayEnabled("", "silvester"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.silvester), 12, 31, DayType.event, false, ""));

        // world
        if (year == 1582)
            holidays.add(new CalendarEntry("Gregorian Calendar", 1582, 10, 15, DayType.event, false, ""));
        // With actively set, the year limit is skipped as well, so women's day is returned even
        // for years before 1921; the same holds for every year-limited condition below.
        if (actively || (calendarStore.isHolidayEnabled("", "woman") && year >= 1921))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.womansday), 3, 8, DayType.event, true, ""));
        if (actively || (calendarStore.isHolidayEnabled("", "valentine") && year >= 469))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.valentine), 2, 14, DayType.event, true, ""));

        if (actively || calendarStore.isHolidayEnabled("", "christmas0"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.christmas0), 12, 24, DayType.event, false, ""));
        if (actively || (calendarStore.isHolidayEnabled("", "christmas") && year >= 469))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.christmas), 12, 25, DayType.holiday, false, ""));

        // Europe
        if (actively || (calendarStore.isHolidayEnabled("at", "christtag") && year >= 469))
            holidays.add(new CalendarEntry("Christtag", 12, 25, DayType.holiday, false, "at"));
        if (actively || (calendarStore.isHolidayEnabled("ch", "christtag") && year >= 469))
            holidays.add(new CalendarEntry("Weihnachtstag", 12, 25, DayType.holiday, false, "ch"));

        // In the conditions written without inner parentheses further down, && binds tighter than
        // ||, so they evaluate as actively || (enabled && year limit), the same as this one.
        if (actively || (calendarStore.isHolidayEnabled("", "mai") && year >= 1933))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.maifeier), 5, 1, DayType.holiday, false, ""));

        // Computed for every year even though the Easter-based holidays inside the next block need
        // year 1583 or later; the Germany and Switzerland offsets below use it without that limit.
        final Date eastersunday = easterSunday(year);

        // Holidays in this block are never added for years up to 1582, not even with actively set.
        if (year >= 1583) {

            // world
            if (actively || calendarStore.isHolidayEnabled("", "easter0")) {
                // Date.getMonth is zero-based, hence + 1, and getDate is the day of the month;
                // every Date-derived entry below uses the same pattern. Example: Easter 31 March
                // 2024 minus two days gives month 3, day 29.
                final Date easter0 = addDays(eastersunday, -2);
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.kar), easter0.getMonth() + 1, easter0.getDate(), DayType.holiday, false, ""));
            }

            if (actively || calendarStore.isHolidayEnabled("", "easter1"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.ostern1), eastersunday.getMonth() + 1, eastersunday.getDate(), DayType.holiday, false, ""));
            // Offsets from Easter Sunday in this block: +1, +49, +50 and +39. For 2024 they give 1
            // April, 19 May, 20 May and 9 May.
            final Date easter2 = addDays(eastersunday, 1);
            if (actively || calendarStore.isHolidayEnabled("", "easter2"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.ostern2), easter2.getMonth() + 1, easter2.getDate(), DayType.holiday, false, ""));
            final Date pentecost1 = addDays(eastersunday, 49);
            if (actively || calendarStore.isHolidayEnabled("", "pfingsten1"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.pfingsten1), pentecost1.getMonth() + 1, pentecost1.getDate(), DayType.holiday, false, ""));
            final Date pentecost2 = addDays(eastersunday, 50);
            if (actively || calendarStore.isHolidayEnabled("", "pfingsten2"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.pfingsten2), pentecost2.getMonth() + 1, pentecost2.getDate(), DayType.holiday, false, ""));
            final Date actson = addDays(eastersunday, 39);
            if (actively || calendarStore.isHolidayEnabled("", "himmelfahrt"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.himmelfahrt), actson.getMonth() + 1, actson.getDate(), DayType.holiday, false, ""));

            // world
            if (actively || calendarStore.isHolidayEnabled("", "mariahimmel"))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.mariahimmel), 8, 15, DayType.holiday, false, ""));

            if (actively || (calendarStore.isHolidayEnabled("", "empfaengnis") && year >= 1800))
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.empfaengnis), 12, 8, DayType.holiday, false, ""));
        }

        // Germany
        final Date rosenmo = addDays(eastersunday, -48);
        if (actively || calendarStore.isHolidayEnabled("de", "rosenmo"))
            holidays.add(new CalendarEntry("Rosenmontag", rosenmo.getMonth() + 1, rosenmo.getDate(), DayType.holiday, false, "de"));
        final Date aschermit = addDays(eastersunday, -46);
        if (actively || calendarStore.isHolidayEnabled("de", "aschermit"))
            holidays.add(new CalendarEntry("Aschermittwoch", aschermit.getMonth() + 1, aschermit.getDate(), DayType.holiday, false, "de"));

        // Easter + 60; for 2024 that is 30 May. It is stored as an event type and for all regions,
        // unlike the German-only entries just above.
        final Date corpuschristi = addDays(eastersunday, 60);
        if (actively || calendarStore.isHolidayEnabled("", "fronleichnam"))
            holidays.add(new CalendarEntry("Fronleichnam", corpuschristi.getMonth() + 1, corpuschristi.getDate(), DayType.event, false, ""));
        if (actively || calendarStore.isHolidayEnabled("", "allerheiligen"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.allerheiligen), 11, 1, DayType.holiday, false, ""));

        // Reuses the "christmas" key from the 25 December entry, so enabling that one key adds
        // both days, but this 26 December entry has no year limit.
        if (actively || calendarStore.isHolidayEnabled("", "christmas"))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.christmas2), 12, 26, DayType.holiday, false, ""));

        // Europe
        if (actively || calendarStore.isHolidayEnabled("at", "stefanitag"))
            holidays.add(new CalendarEntry("Stefanitag", 12, 26, DayType.holiday, false, "at"));
        if (actively || calendarStore.isHolidayEnabled("ch", "stefanitag"))
            holidays.add(new CalendarEntry("Stephanstag", 12, 26, DayType.holiday, false, "ch"));

        // Nov, 22 or the wednesday before
        cal.set(year, 10, 22);
        // This loop always ends within six steps because seven consecutive days include a
        // Wednesday.
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY)
            cal.add(Calendar.DATE, -1);
        // buss- und bettag
        if (actively || (calendarStore.isHolidayEnabled("de", "bu\u00dfbet") && year >= 1800))
            holidays.add(new CalendarEntry("Bu\u00df- und Bettag", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "de"));
        // totensonntag
        cal.set(year, 11, -4);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting day - 1 moves back to the
        // Sunday on or before the set date; here that is a Sunday between 20 and 26 November.
        final int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day > 1)
            cal.add(Calendar.DATE, -(day - 1));
        if (actively || (calendarStore.isHolidayEnabled("de", "totso") && year >= 1816))
            holidays.add(new CalendarEntry("Totensonntag", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "de"));

        // national
        if (actively || (calendarStore.isHolidayEnabled("de", "einheit") && year >= 1990))
            holidays.add(new CalendarEntry("Tag dt Einheit", 1990, 10, 3, DayType.holiday, false, "de"));
        // This and the 1990 entry use the CalendarEntry overload with an extra year argument, equal to
        // the year limit in their condition.
        if (actively || (calendarStore.isHolidayEnabled("", "reformation") && year >= 1667))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.reformation), 1667, 10, 31, DayType.holiday, false, ""));

        // Fixed dates need no Calendar work; only the weekday rules and Easter offsets depend on
        // the year.
        if (actively || calendarStore.isHolidayEnabled("de", "niko"))
            holidays.add(new CalendarEntry("Nikolaus", 12, 6, DayType.event, false, "de"));

        // sommerzeit beginnt am letzten sonntag vor 31.3.
        cal.set(year, 2, 31);
        int i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("de", "summerbegin") && year >= 1916)
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.summertime), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "de"));
        // und endet am letzten sonntag im oktober
        cal.set(year, 9, 31);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("de", "summerend") && year >= 1916)
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.wintertime), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "de"));

        // Starting from 14 January this finds the Monday strictly after it, that is the third
        // Monday, in the range 15 to 21. Monday (2) adds 7, Sunday (1) adds 1, and Tuesday to
        // Saturday add 9 - i, for example Tuesday (3) adds 6.
        if (actively || calendarStore.isHolidayEnabled("us", "luther") && year >= 1986) {
            cal.set(year, 0, 14);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i == 2) {
                cal.add(Calendar.DATE, 7);
            } else if (i < 2) {
                cal.add(Calendar.DATE, 1);
            } else if (i > 2) {
                // -(i - 9) equals 9 - i, the forward distance from weekday i to the next Monday;
                // the same expression appears in the other Monday rules below.
                cal.add(Calendar.DATE, -(i - 9));
            }
            holidays.add(new CalendarEntry("Martin Luther King Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        // Same rule as the January case, starting from 14 February, giving the Monday between 15
        // and 21 February.
        if (actively || calendarStore.isHolidayEnabled("us", "president") && year >= 1975) {
            cal.set(year, 1, 14);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i == 2) {
                cal.add(Calendar.DATE, 7);
            } else if (i < 2) {
                cal.add(Calendar.DATE, 1);
            } else if (i > 2) {
                cal.add(Calendar.DATE, -(i - 9));
            }
            holidays.add(new CalendarEntry("Presidents` Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        // last monday in May
        if (actively || calendarStore.isHolidayEnabled("us", "memorial") && year >= 1868) {
            // From 31 May it moves back to the Monday on or before it: Sunday goes back 6, and
            // Tuesday to Saturday go back i - 2. The result is the last Monday of May.
            cal.set(year, 4, 31);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i < 2) {
                cal.add(Calendar.DATE, -6);
            } else if (i > 2) {
                cal.add(Calendar.DATE, -(i - 2));
            }
            holidays.add(new CalendarEntry("Memorial Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        // USA National Day
        if (actively || (calendarStore.isHolidayEnabled("us", "independence") && year >= 1776))
            holidays.add(new CalendarEntry("Independence Day", 7, 4, DayType.holiday, false, "us"));

        // US
        if (actively || calendarStore.isHolidayEnabled("us", "halloween") && year >= 1830)
            holidays.add(new CalendarEntry("Halloween", 10, 31, DayType.event, false, "us"));

        // first monday in sept
        if (actively || calendarStore.isHolidayEnabled("us", "labor") && year >= 1882) {
            // Monday stays on 1 September, Sunday moves 1 forward, and other days move 9 - i
            // forward, giving the first Monday, 1 to 7 September. The Canadian block below repeats
            // this computation.
            cal.set(year, 8, 1);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i < 2) {
                cal.add(Calendar.DATE, 1);
            } else if (i > 2) {
                cal.add(Calendar.DATE, -(i - 9));
            }
            holidays.add(new CalendarEntry("Labor Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, "us"));
        }
        if (actively || calendarStore.isHolidayEnabled("ca", "labour") && year >= 1882) {
            cal.set(year, 8, 1);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i < 2) {
                cal.add(Calendar.DATE, 1);
            } else if (i > 2) {
                cal.add(Calendar.DATE, -(i - 9));
            }
            holidays.add(new CalendarEntry("Labour Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, "ca"));
        }

        // second monday in october
        if (actively || calendarStore.isHolidayEnabled("us", "columbus") && year >= 1892) {
            // From 7 October: Sunday adds 1, Monday adds 7, and Tuesday to Saturday add 9 - i,
            // giving the Monday between 8 and 14 October.
            cal.set(year, 9, 7);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i < 2) {
                cal.add(Calendar.DATE, 1);
            }
            // i still holds the weekday read before the Sunday step, so a Sunday start is not
            // moved a second time by this branch.
            if (i == 2) {
                cal.add(Calendar.DATE, 7);
            } else if (i > 2) {
                cal.add(Calendar.DATE, -(i - 9));
            }
            holidays.add(new CalendarEntry("Columbus Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        // third sunday in june
        if (actively || calendarStore.isHolidayEnabled("us", "father") && year >= 1910) {
            // From 15 June, any weekday other than Sunday moves forward 8 - i days to the next
            // Sunday, giving a Sunday between 15 and 21 June.
            cal.set(year, 5, 15);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i > 1)
                cal.add(Calendar.DATE, -(i - 8));
            // This inner limit is stricter than the 1910 limit in the enclosing condition, so
            // years 1910 to 1915 add nothing here; it also applies when actively is set.
            if (year >= 1916)
                holidays.add(new CalendarEntry(context.getResources().getString(R.string.fathersday), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "us"));
        }

        if (actively || calendarStore.isHolidayEnabled("us", "veteran") && year >= 1938) {
            // A fixed 11 November; the Calendar round trip only yields the month and day.
            cal.set(year, 10, 11);
            holidays.add(new CalendarEntry("Veterans Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        if (actively || calendarStore.isHolidayEnabled("us", "thanksgiving") && year >= 1941) {
            // From 21 November: Sunday to Wednesday add 5 - i, Thursday adds 7, and Friday and
            // Saturday add 12 - i. For example, Sunday moves to 25 November and Friday to 27
            // November. The result is the Thursday between 22 and 28 November.
            cal.set(year, 10, 21);
            i = cal.get(Calendar.DAY_OF_WEEK);
            if (i < 5) {
                cal.add(Calendar.DATE, 5 - i);
            }
            if (i == 5) {
                cal.add(Calendar.DATE, 7);
            } else if (i > 5) {
                cal.add(Calendar.DATE, -(i - 12));
            }
            holidays.add(new CalendarEntry("Thanksgiving Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "us"));
        }

        // second sunday in march
        cal.set(year, 2, 8);
        // Forward-to-Sunday step as in the June rule: from 8 March it gives the Sunday between 8
        // and 14 March. The same step from 15 October (323), 1 November (330) and 8 May (339)
        // gives the Sundays of 15 to 21 October, 1 to 7 November and 8 to 14 May.
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 8));
        if (actively || calendarStore.isHolidayEnabled("us", "summerbegin") && year >= 1916)
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.summertime), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "us"));
        // third sunday in october
        cal.set(year, 9, 15);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 8));
        if (actively || calendarStore.isHolidayEnabled("us", "sweetestday") && year >= 1921)
            holidays.add(new CalendarEntry("Sweetest Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "us"));
        // winterzeit: first sunday in nov.
        cal.set(year, 10, 1);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 8));
        if (actively || calendarStore.isHolidayEnabled("us", "summerend") && year >= 1916)
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.wintertime), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "us"));

        // second sunday in may

        cal.set(year, 4, 8);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 8));
        if (actively || (calendarStore.isHolidayEnabled("", "mother") && year >= 1922))
            holidays.add(new CalendarEntry(context.getResources().getString(R.string.mothersday), cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, ""));

        cal.set(year, 11, 24);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("", "advent4"))
            holidays.add(new CalendarEntry("4.Advent", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, ""));

        cal.set(year, 11, 17);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("", "advent3"))
            holidays.add(new CalendarEntry("3.Advent", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, ""));

        cal.set(year, 11, 10);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("", "advent2"))
            holidays.add(new CalendarEntry("2.Advent", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, ""));

        cal.set(year, 11, 3);
        i = cal.get(Calendar.DAY_OF_WEEK);
        if (i > 1)
            cal.add(Calendar.DATE, -(i - 1));
        if (actively || calendarStore.isHolidayEnabled("", "advent1"))
            holidays.add(new CalendarEntry("1.Advent", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, false, ""));

        // Either the Austrian or the Swiss setting adds the single entry tagged "at"; the entry
        // tagged "ch" on the next condition is added only when actively is set.
        if (actively || (calendarStore.isHolidayEnabled("at", "josef") || calendarStore.isHolidayEnabled("ch", "josef")) && year >= 1800)
            holidays.add(new CalendarEntry("Josefstag", 3, 19, DayType.event, false, "at"));

        if (actively)
            holidays.add(new CalendarEntry("Josefstag", 3, 19, DayType.event, false, "ch"));

        // Europe
        if (actively || calendarStore.isHolidayEnabled("at", "florian") && year >= 1800)
            holidays.add(new CalendarEntry("Florian", 5, 4, DayType.event, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("at", "rupert") && year >= 1800)
            holidays.add(new CalendarEntry("Rupert", 9, 24, DayType.event, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("at", "volksabstimmung") && year >= 1800)
            holidays.add(new CalendarEntry("Tag der Volksabstimmung", 10, 10, DayType.event, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("at", "national") && year >= 1800)
            holidays.add(new CalendarEntry("Nationalfeiertag", 10, 26, DayType.holiday, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("at", "martin") && year >= 1800)
            holidays.add(new CalendarEntry("Martin", 11, 11, DayType.event, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("at", "leopold") && year >= 1800)
            holidays.add(new CalendarEntry("Leopold", 11, 15, DayType.event, false, "at"));

        if (actively || calendarStore.isHolidayEnabled("gb", "patrick") && year >= 1800)
            holidays.add(new CalendarEntry("Saint Patrick's Day", 3, 17, DayType.holiday, false, "gb"));

        // Steps forward from 1 May to the first Monday, between 1 and 7 May; the loop ends within
        // six steps.
        if (actively || calendarStore.isHolidayEnabled("gb", "maybank") && year >= 1800) {
            cal.set(year, 4, 1);
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                cal.add(Calendar.DATE, +1);
            }
            holidays.add(new CalendarEntry("Early May Bank Holiday", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "gb"));
        }

        if (actively || calendarStore.isHolidayEnabled("gb", "liberation") && year >= 1800)
            holidays.add(new CalendarEntry("Liberation Day", 5, 9, DayType.holiday, false, "gb"));

        // Steps back from 31 May to the last Monday of May, which is the same date as the US
        // Memorial Day rule.
        if (actively || calendarStore.isHolidayEnabled("gb", "springbank") && year >= 1800) {
            cal.set(year, 4, 31);
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                cal.add(Calendar.DATE, -1);
            }
            holidays.add(new CalendarEntry("Spring Bank Holiday", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "gb"));
        }

        // Computed even when the Victoria Day entry is disabled. It steps back from 24 May to the
        // Monday between 18 and 24 May.
        cal.set(year, 4, 24);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            cal.add(Calendar.DATE, -1);
        if (actively || calendarStore.isHolidayEnabled("ca", "victoria") && year >= 1800)
            holidays.add(new CalendarEntry("Victoria Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "ca"));

        if (actively || calendarStore.isHolidayEnabled("ca", "canada") && year >= 1800)
            holidays.add(new CalendarEntry("Canada Day", 7, 1, DayType.holiday, false, "ca"));
        // Forward from 1 August to the first Monday, computed whether or not the Civic Holiday
        // entry is enabled.
        cal.set(year, 7, 1);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DATE, +1);
        }
        if (actively || calendarStore.isHolidayEnabled("ca", "civic") && year >= 1800)
            holidays.add(new CalendarEntry("Civic Holiday", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.event, true, "ca"));

        // Forward from 8 October gives the Monday between 8 and 14 October, the same date as the
        // US Columbus Day rule.
        if (actively || calendarStore.isHolidayEnabled("ca", "thanksgiving") && year >= 1941) {
            cal.set(year, 9, 8);
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                cal.add(Calendar.DATE, +1);
            }
            holidays.add(new CalendarEntry("Thanksgiving Day", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "ca"));
        }

        if (actively || calendarStore.isHolidayEnabled("ch", "berchtold") && year >= 1800)
            holidays.add(new CalendarEntry("Berchtoldstag", 1, 2, DayType.event, false, "ch"));

        if (actively || calendarStore.isHolidayEnabled("ch", "bund") && year >= 1800)
            holidays.add(new CalendarEntry("Bundesfeier", 8, 1, DayType.holiday, false, "ch"));

        // The same +39 offset as the himmelfahrt entry, but without the year-1583 limit and tagged
        // "ch".
        final Date ascension = addDays(eastersunday, 39);
        if (actively || calendarStore.isHolidayEnabled("ch", "auffahrt"))
            holidays.add(new CalendarEntry("Auffahrt", ascension.getMonth() + 1, ascension.getDate(), DayType.holiday, false, "ch"));

        if (actively || calendarStore.isHolidayEnabled("fr", "victory") && year >= 1945)
            holidays.add(new CalendarEntry("F\u00eate de la Victoire", 5, 8, DayType.holiday, false, "fr"));

        if (actively || calendarStore.isHolidayEnabled("fr", "national") && year >= 1800)
            holidays.add(new CalendarEntry("F\u00eate Nationale de la France", 7, 14, DayType.holiday, false, "fr"));

        if (actively || calendarStore.isHolidayEnabled("fr", "armistice") && year >= 1918)
            holidays.add(new CalendarEntry("Armistice 1918", 11, 11, DayType.holiday, false, "fr"));

        if (actively || calendarStore.isHolidayEnabled("es", "epifania") && year >= 1800)
            holidays.add(new CalendarEntry("Reyes Magos", 1, 6, DayType.holiday, false, "es"));

        if (actively || calendarStore.isHolidayEnabled("es", "national") && year >= 1800)
            holidays.add(new CalendarEntry("Fiesta Nacional de Espa\u00f1a", 10, 12, DayType.holiday, false, "es"));

        if (actively || calendarStore.isHolidayEnabled("it", "national") && year >= 1800)
            holidays.add(new CalendarEntry("Festa Nazionale", 3, 17, DayType.holiday, false, "it"));

        if (actively || calendarStore.isHolidayEnabled("it", "liberia") && year >= 1800)
            holidays.add(new CalendarEntry("Liberazione Italia", 4, 25, DayType.holiday, false, "it"));

        if (actively || calendarStore.isHolidayEnabled("it", "republic") && year >= 1800)
            holidays.add(new CalendarEntry("Festa della Repubblica", 6, 2, DayType.holiday, false, "it"));

        if (actively || calendarStore.isHolidayEnabled("pt", "lib") && year >= 1974)
            holidays.add(new CalendarEntry("Dia da Liberdade", 4, 25, DayType.holiday, false, "pt"));

        if (actively || calendarStore.isHolidayEnabled("pt", "portugal") && year >= 1933)
            holidays.add(new CalendarEntry("Dia de Portugal", 6, 10, DayType.holiday, false, "pt"));

        if (actively || calendarStore.isHolidayEnabled("pt", "rep") && year >= 1910)
            holidays.add(new CalendarEntry("Dia da Rep\u00fablica", 10, 5, DayType.holiday, false, "pt"));

        if (actively || calendarStore.isHolidayEnabled("pt", "indep") && year >= 1640)
            holidays.add(new CalendarEntry("Restaura\u00e7\u00e3o da Independ\u00eancia", 12, 1, DayType.holiday, false, "pt"));

        if (actively || calendarStore.isHolidayEnabled("au", "australia") && year >= 1788)
            holidays.add(new CalendarEntry("Australia Day", 1, 26, DayType.holiday, false, "au"));

        if (actively || calendarStore.isHolidayEnabled("au", "anzac") && year >= 1915)
            holidays.add(new CalendarEntry("ANZAC Day", 4, 25, DayType.holiday, false, "au"));

        if (actively || calendarStore.isHolidayEnabled("au", "queen") && year >= 1788) {
            cal.set(year, 5, 8);
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                cal.add(Calendar.DATE, +1);
            }
            holidays.add(new CalendarEntry("Queens Birthday", cal.getTime().getMonth() + 1, cal.getTime().getDate(), DayType.holiday, false, "au"));
        }

        if (actively || calendarStore.isHolidayEnabled("in", "republic") && year >= 1950)
            holidays.add(new CalendarEntry("Republic Day (India)", 1, 26, DayType.holiday, false, "in"));

        if (actively || calendarStore.isHolidayEnabled("in", "independence") && year >= 1947)
            holidays.add(new CalendarEntry("Independence Day (India)", 8, 15, DayType.holiday, false, "in"));

        if (actively || calendarStore.isHolidayEnabled("in", "gandhi") && year >= 1800)
            holidays.add(new CalendarEntry("Gandhi Jayanti", 10, 2, DayType.holiday, false, "in"));

        // --- Jewish ---
        final int hd = CalendarUtil.persianYearOf(year);

        // hd comes from CalendarUtil.persianYearOf(year). Dates built with 7 as their second
        // argument use hd, and most others use hd - 1, so the two groups of entries are built from
        // different values. Each conversion returns a HebrewDate whose getMonth and getDay are
        // used directly, without the + 1 applied to Date results.
        if (actively || calendarStore.isHolidayEnabled("jw", "roshhaschana")) {
            final HebrewDate rh1 = CalendarUtil.persianToGregorian(new HebrewDate(1, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Rosh Hashana", rh1.getMonth(), rh1.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "yomkippur")) {
            final HebrewDate yk = CalendarUtil.persianToGregorian(new HebrewDate(10, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Yom Kippur", yk.getMonth(), yk.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "sukkot")) {
            final HebrewDate sk1 = CalendarUtil.persianToGregorian(new HebrewDate(15, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Sukkot", sk1.getMonth(), sk1.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "hoschanarabba")) {
            final HebrewDate hoschanarabba = CalendarUtil.persianToGregorian(new HebrewDate(21, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Hoshana Rabbah", hoschanarabba.getMonth(), hoschanarabba.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "schminiazeret")) {
            final HebrewDate schminiazeret = CalendarUtil.persianToGregorian(new HebrewDate(22, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Shemini Atzeret", schminiazeret.getMonth(), schminiazeret.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "simchattorah")) {
            final HebrewDate simchattorah = CalendarUtil.persianToGregorian(new HebrewDate(23, 7, hd), new CalendarConverter());
            holidays.add(new CalendarEntry("Simchat Torah", simchattorah.getMonth(), simchattorah.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "chanukka")) {
            // Two Chanukka candidates are converted, one from hd - 1 and one from hd. The first is
            // kept only if its month is below 7 and the second only if its month is above 7, so
            // this block adds zero, one or two entries, and a result in month 7 is not added.
            final HebrewDate yearstart = CalendarUtil.persianToGregorian(new HebrewDate(25, 9, hd - 1), new CalendarConverter());
            final CalendarEntry ch1 = new CalendarEntry("Chanukka", yearstart.getMonth(), yearstart.getDay(), DayType.holiday, false, "jw");
            if (ch1.month < 7)
                holidays.add(ch1);
            final HebrewDate yearend = CalendarUtil.persianToGregorian(new HebrewDate(25, 9, hd), new CalendarConverter());
            final CalendarEntry ch2 = new CalendarEntry("Chanukka", yearend.getMonth(), yearend.getDay(), DayType.holiday, false, "jw");
            if (ch2.month > 7)
                holidays.add(ch2);
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "tubischevat")) {
            // Like the purim to tubav entries below, this uses hd - 1 rather than hd.
            final HebrewDate tubc = CalendarUtil.persianToGregorian(new HebrewDate(15, 11, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Tu Bishvat", tubc.getMonth(), tubc.getDay(), DayType.holiday, false, "jw"));
        }

        // Adar (II) is month 13 in leap years
        final int month = new CalendarConverter().isHebrewLeapYear(hd - 1) ? 13 : 12;

        // month was set to 13 or 12 from isHebrewLeapYear(hd - 1), matching the hd - 1 used in
        // this conversion.
        if (actively || calendarStore.isHolidayEnabled("jw", "purim")) {
            final HebrewDate purim = CalendarUtil.persianToGregorian(new HebrewDate(14, month, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Purim", purim.getMonth(), purim.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "passover")) {
            final HebrewDate pesach = CalendarUtil.persianToGregorian(new HebrewDate(15, 1, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Passover", pesach.getMonth(), pesach.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "lagbaomer")) {
            final HebrewDate lagbo = CalendarUtil.persianToGregorian(new HebrewDate(18, 2, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Lag ba\u2019Omer", lagbo.getMonth(), lagbo.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "shavuot")) {
            final HebrewDate shavuot = CalendarUtil.persianToGregorian(new HebrewDate(6, 3, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Shavuot", shavuot.getMonth(), shavuot.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "tischabeav")) {
            final HebrewDate tischabeav = CalendarUtil.persianToGregorian(new HebrewDate(9, 5, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Tisha b\u2019Av", tischabeav.getMonth(), tischabeav.getDay(), DayType.holiday, false, "jw"));
        }

        if (actively || calendarStore.isHolidayEnabled("jw", "tubav")) {
            final HebrewDate tubav = CalendarUtil.persianToGregorian(new HebrewDate(15, 5, hd - 1), new CalendarConverter());
            holidays.add(new CalendarEntry("Tu B\u2019Av", tubav.getMonth(), tubav.getDay(), DayType.holiday, false, "jw"));
        }

        // Only a settings-filtered list is stored. It replaces any previously cached year, so
        // alternating between two years rebuilds the list on every call.
        if (!actively) {
            cachedYear = year;
            cachedHolidays = holidays;
        }

        // Never null and possibly empty when no entry is enabled. An empty filtered list is still
        // cached, because the cache checks for null, not for size.
        return holidays;
    }

    /**
     * Clears the cache so that the next filtered call rebuilds the list and re-reads
     * CalendarStore.
     */
    public static void reset() {
        cachedYear = -1;
        cachedHolidays = null;
    }

}
