package de.brilefen.endlesscalendar.calendar;

/**
 * A day, month, year triple, used by CalendarConverter for Gregorian and Hebrew dates alike.
 * Hebrew months run Nisan = 1 .. Tishrei = 7 .. Adar (II) = 13.
 */
public class HebrewDate {
    private final int day;
    private final int month;
    private final int year;

    public HebrewDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
