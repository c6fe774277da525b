/*
 * Wraps one named list entry together with the one source object it stands for, plus layout data
 * such as bounds and order. compareTo sorts items by name alone.
 */
package de.brilefen.endlesscalendar.core.model.layout;

import android.graphics.Rect;

import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

//******************************************************************
// Item to be layouted in a list
//******************************************************************
public class LayoutItem implements Comparable
{
	public int order = -1, index = -1;
	public String name = "";
	public int size = 0, flags = 0;
	public Rect bounds = null;
	public Schedule schedule = null;
	public RangeEvent customDate = null;
	public Event birthday = null;
	/**
	 * Each constructor fills exactly one of customDate, birthday or holiday, or schedule with flags; the
	 * rest stay null.
	 */
	public CalendarEntry holiday = null;

	public LayoutItem( String name, int size, int order, RangeEvent a )
	{
		this.name = name;
		this.order = order;
		// The second constructor argument is stored in index, so the size field keeps its default
		// of 0. The other constructors do the same.
		this.index = size;
		customDate = a;
	}

	public LayoutItem( String name, int size, int order, Event a )
	{
		this.name = name;
		this.order = order;
		this.index = size;
		birthday = a;
	}

	public LayoutItem( String name, int size, int order, CalendarEntry a )
	{
		this.name = name;
		this.order = order;
		this.index = size;
		holiday = a;
	}

	/**
	 * Only this constructor sets flags; the others leave it at 0.
	 */
	public LayoutItem( String name, int size, int order, Schedule schedule, int flags )
	{
		this.name = name;
		this.order = order;
		this.index = size;
		this.schedule = schedule;
		this.flags = flags;
	}

	public int compareName( LayoutItem other )
	{
		// String ordering is case-sensitive, so uppercase names sort before lowercase ones, and a
		// null name throws NullPointerException.
		return name.compareTo( other.name );
	}

	@Override
	public int compareTo( Object o )
	{
		return compareName( (LayoutItem)o );
	}
}
