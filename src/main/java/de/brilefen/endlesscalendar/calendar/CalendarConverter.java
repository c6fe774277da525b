/*
 * Converts between day counts and two calendars, both carried in HebrewDate objects: a solar one
 * with Gregorian leap-year rules, and a lunisolar one with 19-year cycles of 235 months.
 * toGregorianDays and toPersianDays turn a date into a day number on one shared scale.
 * fromGregorianDays and fromPersianDays invert them by searching forward from a low year guess.
 * The lunisolar side rests on newYearJdn, which yields the first day of a year; year lengths, and
 * through them the lengths of months 8 and 9, are differences of two such values.
 */
package de.brilefen.endlesscalendar.calendar;

public class CalendarConverter {

    /**
     * Month lengths of a common solar year, indexed by month minus one; gregorianMonthLength
     * corrects February in leap years.
     */
    private int monthLengths[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private int yearLength(int year) {
        return newYearJdn(year+1) - newYearJdn(year);
    }

    /**
     * Only the last digit is tested, so lengths of 355 and 385 both pass here, and 353 and 383
     * both pass isYearLength353.
     */
    private boolean isYearLength355(int year) {
        return (yearLength(year) % 10 == 5);
    }

    private boolean isYearLength353(int year) {
        return (yearLength(year) % 10 == 3);
    }

    // day number of the first day of the given year
    private int newYearJdn(int year) {
        // Counts the months elapsed before the year: 235 for each complete 19-year cycle, 12 for
        // each earlier year of the current cycle, plus (cycleYear*7+1)/19 leap months, which for
        // cycleYear 3 is 22/19 = 1.
        int prevYear = year - 1;
        int cycleYear = prevYear % 19;
        int months = prevYear / 19 * 235 + cycleYear * 12 + (cycleYear * 7 + 1) / 19;
        // The new-month time is kept as hours plus fractions counted 1080 to the hour; raw
        // collects the fractional part so it can be carried into hours and kept in frac.
        int raw = months % 1080 * 793 + 204;
        int hours = months * 12 + 5 + months / 1080 * 793 + raw / 1080;
        int day = months * 29 + 1 + hours / 24;
        int frac = hours % 24 * 1080 + raw % 1080;
        int degrees = day % 7;
        // Moves the new year one day once frac reaches the listed thresholds; two of the cases
        // also depend on day%7 and on whether this year or the previous one is a leap year.
        if ((frac >= 19440) || (degrees == 2) && (frac >= 9924 && !isHebrewLeapYear(year)) || (degrees == 1) && (frac >= 16789 && isHebrewLeapYear(year-1)))
            day++;
        degrees = day % 7;
        // A start whose day%7 is 0, 3 or 5 moves one more day; the shifted residues 1, 4 and 6 are
        // not in that set, so one step is always enough.
        if ((degrees == 0) || (degrees == 3) || (degrees == 5))
            day++;

        return day;
    }

    public int persianMonthLength(int month, int year) {
        // Months 2, 4, 6, 10 and 13 always have 29 days. Month 12 has 29 outside leap years. Month
        // 8 has 30 only when the year length ends in 5, and month 9 drops to 29 when it ends in 3.
        if(month == 2 || month == 4 || month == 6 || month == 10 || month == 13) {
            return 29;
        } else if (month == 12 && !isHebrewLeapYear(year)){
            return 29;
        } else if (month == 8 && !isYearLength355(year)) {
            return 29;
        } else if (month == 9 && isYearLength353(year)) {
            return 29;
        } else {
            return 30;
        }
    }

    public int gregorianMonthLength(int month, int year) {
        // A year is leap when divisible by 4, unless year mod 400 is 100, 200 or 300: 2000 gives 0
        // and is leap, 1900 gives 300 and is not.
        if (month == 2 && (year % 4) == 0 && ((year % 400) != 100) && ((year % 400) != 200) && ((year % 400) != 300)){
            return 29;
        } else {
            return monthLengths[month-1];
        }
    }


    public boolean isHebrewLeapYear(int year) {
        // Example: year 3 gives 22 % 19 = 3, which is below 7, so it is a leap year; year 1 gives
        // 8 and is not.
        return ((7*year+1) % 19 < 7);
    }

    public int monthsInHebrewYear(int year) {
        return (isHebrewLeapYear(year) ? 13 : 12);
    }

    /**
     * The HebrewDate here carries a solar day, month and year; the count makes 1 January of year 1
     * equal 1 and 1 January of year 2 equal 366.
     */
    public int toGregorianDays(HebrewDate hebrewDate) {
        int days = hebrewDate.getDay();
        for (int month = 1; month < hebrewDate.getMonth() ; month++) {
            days = days + gregorianMonthLength(month, hebrewDate.getYear());
        }
        return days + (hebrewDate.getYear()-1)*365 + (hebrewDate.getYear()-1)/4 - (hebrewDate.getYear()-1)/100 + (hebrewDate.getYear()-1)/400;
    }

    public HebrewDate fromGregorianDays(int days) {
        int year;
        int month;
        int day;
        // rough guess to minimize number of loops
        year = days / 366;
        while(days >= toGregorianDays(new HebrewDate(1, 1, year+1))) {
            year++;
        }
        month = 1;
        // Advances while days lies past the last day of the current month, stopping at the month
        // that contains it.
        while (days > toGregorianDays(new HebrewDate(gregorianMonthLength(month, year), month, year))) {
            month++;
        }
        day = 1 + (days - toGregorianDays(new HebrewDate(1, month, year)));
        return new HebrewDate(day, month, year);
    }

    public int toPersianDays(HebrewDate hebrewDate) {
        int days = hebrewDate.getDay();
        // The lunisolar year starts with month 7, so for months 1 to 6 the code first adds months
        // 7 through the year's last month, then the months before the given one.
        if (hebrewDate.getMonth() < 7) {
            for (int month = 7; month <= monthsInHebrewYear(hebrewDate.getYear()); month++) {
                days = days + persianMonthLength(month, hebrewDate.getYear());
            }
            for (int month = 1; month < hebrewDate.getMonth(); month++) {
                days = days + persianMonthLength(month, hebrewDate.getYear());
            }
        } else {
            for (int month = 7; month < hebrewDate.getMonth(); month++) {
                days = days + persianMonthLength(month, hebrewDate.getYear());
            }
        }
        // Subtracting the fixed offset from the new-year day number puts the result on the scale
        // that CalendarUtil exchanges with toGregorianDays.
        return days + newYearJdn(hebrewDate.getYear()) - 1373429;
    }

    public HebrewDate fromPersianDays(int days) {
        int year, month, day;
        // Adds the offset back so the guess matches the new-year scale; the loop then steps to the
        // year whose month 7 day 1 is the last one at or before days.
        year = (1373429+days) / 366;
        while ( days >= toPersianDays(new HebrewDate(1, 7, year+1))) {
            year++;
        }
        // Days before month 1 lie in months 7 onward, which open the year, so the month search
        // starts at 7 there and at 1 otherwise.
        month = (days<toPersianDays(new HebrewDate(1, 1, year))) ? 7:1;
        while (days > toPersianDays(new HebrewDate(persianMonthLength(month, year), month, year))) {
            month++;
        }
        day = 1 + (days - toPersianDays(new HebrewDate(1, month, year)));
        return new HebrewDate(day, month, year);
    }

}
