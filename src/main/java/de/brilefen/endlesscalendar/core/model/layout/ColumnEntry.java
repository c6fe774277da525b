/*
 * Pairs an event with the zero-based column that OverlapGroup assigns it, so overlapping events
 * can be drawn side by side.
 */
package de.brilefen.endlesscalendar.core.model.layout;

//******************************************************************
// An entry in an overlap group
//******************************************************************
public class ColumnEntry
{
    public CalendarEvent item = null;
    public int column = 0;

    public ColumnEntry( CalendarEvent item, int column )
    {
        this.item = item;
        this.column = column;
    }
}
