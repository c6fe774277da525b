package de.brilefen.endlesscalendar.core.model.layout;

import java.util.ArrayList;
import java.util.List;

//******************************************************************
// A group of overlapping items
//******************************************************************
public class OverlapGroup
{
    /**
     * Each member event with the zero-based column it is drawn in.
     */
    public List<ColumnEntry> items = new ArrayList();

    // Create an overlap group starting at a seed event
    public static OverlapGroup of( List<CalendarEvent> allItems, CalendarEvent seed )
    {
        OverlapGroup g = new OverlapGroup();

        // Add seed and items overlapping it to group
        for ( CalendarEvent ae : allItems )
        {
            // The identity check keeps the seed in the group whatever overlaps returns for itself.
            if ( (seed == ae) || seed.overlaps( ae ) )
                g.addItem( ae );
        }

        // Extend by chaining
        List<CalendarEvent> addItems = new ArrayList();
        // New events are collected first and added after the loop, because adding to g.items while
        // iterating it would throw ConcurrentModificationException. Only one step of chaining is
        // done: events that overlap only the ones added here are not picked up.
        for ( ColumnEntry cle : g.items )
        {
            for ( CalendarEvent allItem : allItems )
            {
                if ( !g.contains( allItem ) )
                {
                    if ( cle.item.overlaps( allItem ) )
                    {
                        // The same event may be collected more than once; addItem ignores repeats.
                        addItems.add( allItem );
                    }
                }
            }
        }
        for ( CalendarEvent ai : addItems )
        {
            g.addItem( ai );
        }
        return g;
    }

    // Get number of columns in group
    public int columnCount()
    {
        // Highest column index plus one; an empty group reports 1.
        int m = 0;
        for ( ColumnEntry cle : items )
        {
            if ( m < cle.column )
                m = cle.column;
        }
        ++m;
        return m;
    }

    // Add item to group
    public void addItem( CalendarEvent ce )
    {
        if ( contains( ce ) )
            return;
        // First fit: tries columns from 0 upward and rescans all members after each bump, since an
        // earlier entry may hold the new column. Example: members in columns 0 and 1 that both
        // overlap the event give column 2.
        int c = 0;
        boolean conflict;
        do
        {
            conflict = false;
            for ( ColumnEntry cle : items )
            {
                if ( (cle.column == c) && ce.overlaps( cle.item ) )
                {
                    conflict = true;
                    ++c;
                    break;
                }
            }
        } while (conflict);
        items.add( new ColumnEntry( ce, c ) );
    }

    // Does group item list contain a specific item?
    public boolean contains( CalendarEvent ce )
    {
        for ( ColumnEntry cle : items )
        {
            // Membership is by reference, not equals().
            if ( cle.item == ce )
                return true;
        }
        return false;
    }

    // Get column in which entry will be displayed
    public int columnOf( CalendarEvent ce )
    {
        for ( ColumnEntry cle : items )
        {
            if ( cle.item == ce )
                return cle.column;
        }
        // A non-member also yields 0, the same as the first column.
        return 0;
    }
}
