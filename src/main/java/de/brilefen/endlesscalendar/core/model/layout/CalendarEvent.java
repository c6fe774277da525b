/*
 * Holds one timed event as shown on screen: its time span, day, schedule rule and the rectangle it
 * was drawn into. Both hit tests return false while bounds is null, which is its value until
 * something assigns it. overlaps compares only times of day on the same day, and compareTo orders
 * events by start time for sorting.
 */
package de.brilefen.endlesscalendar.core.model.layout;

import android.graphics.Rect;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

//******************************************************************
// Calendar event as displayed in GUI
//******************************************************************
public class CalendarEvent implements Comparable
{
    public String title;
    public Schedule schedule;
    public int ruleIndex = 0;
    public int day = 0;
    public int startHour, startMinute, endHour, endMinute;
    public Rect bounds = null;

    public CalendarEvent( String title, int startHour, int startMinute, int endHour, int endMinute, Schedule schedule, int ruleIndex )
    {
        this.title = title;
        this.schedule = schedule;
        this.ruleIndex = ruleIndex;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        // An end hour below the start hour is read as running past midnight: 22:00 to 01:00
        // becomes endHour 25, so the end compares after the start.
        if ( this.endHour < this.startHour )
        {
            this.endHour += 24;
        }
    }

    public boolean containsPoint( int x, int y )
    {
        if ( bounds == null )
            return false;
        // Edges count as inside, since only strictly outside coordinates fail.
        if ( (x < bounds.left) || (x > bounds.right) || (y < bounds.top) || (y > bounds.bottom) )
            return false;
        return true;
    }

    public boolean isInCorner( int x, int y, int cornerSize )
    {
        if ( bounds == null )
            return false;
        if ( !containsPoint( x, y ) )
            return false;
        // The corner is the cornerSize square at the bottom-right of bounds; with cornerSize 10
        // and right 200, x from 190 to 200 qualifies.
        if ( (x < bounds.right - cornerSize) || (x > bounds.right) || (y < bounds.bottom - cornerSize) || (y > bounds.bottom) )
            return false;
        return true;
    }

    public boolean overlaps( CalendarEvent other )
    {
        if ( this.day != other.day )
            return false;
        // All four times share one fixed date, so only hour and minute decide the comparisons.
        CalendarDate s = new CalendarDate( 2015, 1, 1, this.startHour, this.startMinute, 0 );
        CalendarDate os = new CalendarDate( 2015, 1, 1, other.startHour, other.startMinute, 0 );
        CalendarDate e = new CalendarDate( 2015, 1, 1, this.endHour, this.endMinute, 0 );
        CalendarDate oe = new CalendarDate( 2015, 1, 1, other.endHour, other.endMinute, 0 );
        // The four tests cover this event starting before other and running into it, starting
        // inside it, lying within it, and enclosing it. Strict comparisons mean events that only
        // touch, such as 9:00-10:00 and 10:00-11:00, do not overlap.
        if ( (e.compareDate( os ) > 0) && (s.compareDate( os ) < 0) )
            return true;
        if ( (s.compareDate( oe ) < 0) && (s.compareDate( os ) > 0) )
            return true;
        if ( (s.compareDate( os ) >= 0) && (e.compareDate( oe ) <= 0) )
            return true;
        if ( (s.compareDate( os ) <= 0) && (e.compareDate( oe ) >= 0) )
            return true;
        return false;
    }

    public int compareStart( CalendarEvent other )
    {
        Integer a = this.startHour;
        Integer b = other.startHour;
        // Minutes decide only when hours are equal: 9:30 against 9:15 compares 30 with 15 and
        // gives a positive result.
        if (other.startHour == this.startHour )
        {
            a = this.startMinute;
            b = other.startMinute;
        }
        return a.compareTo( b );
    }
    
    @Override
    public int compareTo( Object other )
    {
        // Because of the cast, comparing with anything other than a CalendarEvent throws
        // ClassCastException.
        return compareStart( (CalendarEvent)other );
    }
}
