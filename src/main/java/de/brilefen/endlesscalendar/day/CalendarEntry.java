/*
 * Holds a holiday or other dated entry with title, date, type, importance flag and source text;
 * DayListBuilder reads its month, day, title and type from Holidays.getHolidays.
 */
package de.brilefen.endlesscalendar.day;

public class CalendarEntry
{
    public String title;
    public int day;
    public int month;
    public int year;
    public boolean important = false;
    public DayType type;
    public String source;

    /**
     * Takes month before day and leaves year at its default of 0.
     */
    public CalendarEntry(String title, int month, int day, DayType type, boolean important, String source)
    {
        this.day = day;
        this.month = month;
        this.title = title;
        this.type = type;
        this.important = important;
        this.source = source;
    }

    public CalendarEntry(String title, int year, int month, int day, DayType type, boolean important, String source)
    {
        this.day = day;
        this.month = month;
        this.title = title;
        this.type = type;
        this.year = year;
        this.important = important;
        this.source = source;
    }
}
