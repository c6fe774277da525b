/*
 * Pairs a start time with the index of the rule in the owning schedule's rule list that produced
 * it. Ordering compares only the times.
 */
package de.brilefen.endlesscalendar.schedule.model;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

public class Occurrence implements Comparable<Occurrence>
{
	public CalendarDate time;
	public int index = 0;
	public boolean selected = false;
	public String label = null;

	public Occurrence(CalendarDate time, int index)
	{
		this.time = time;
		this.index = index;
	}

	public int compareTime(Occurrence o)
	{
		// A null argument or a missing own time returns 0, so such entries count as equal to any
		// other.
		if (o != null && o instanceof Occurrence && time != null)
		{
			return time.compareDate(o.time);
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int compareTo(Occurrence arg0)
	{
		return compareTime(arg0);
	}
}
