/*
 * Yearly recurrence rule: occurrences fall on startDate's month and day every interval years, at
 * the rule's hour and minute. nextStart jumps from lastStart to the first aligned year, then steps
 * interval years until the occurrence ends no earlier than the earliest bound, lies after
 * lastStart and is not an excluded date. It returns null if it must step past the rule's end date.
 * setInterval keeps the interval between 1 and 1000.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

//******************************************************************
// Yearly scheduling rule
//******************************************************************
public class YearlyScheduling extends Rule
{
    private int interval = 1;
    
    public YearlyScheduling()
    {
        startDate = new CalendarDate();
    }
    
    public int getInterval()
    {
        return interval;
    }
    
    @Override
    protected CalendarDate nextStart( CalendarDate earliest, CalendarDate lastStart, Context context, boolean updateScheduleTimes )
    {
        CalendarDate check = new CalendarDate( lastStart );
        if (startDate == null ) startDate = new CalendarDate();
        long rem;
        // lastStart is dereferenced here, so it must be non-null. Let diff be lastStart's year
        // minus the start year. rem is 0 when diff % interval is negative, or when it is 0 and the
        // month is not yet past; otherwise rem reaches the next aligned year. With interval 2,
        // diff 3 and a later month: 3 % 2 = 1, so rem is 1 and the candidate lands at start year
        // plus 4.
        if (((lastStart.getYear()-startDate.getYear()) % interval)<=0 && (((lastStart.getYear()-startDate.getYear()) % interval)!=0 || (lastStart.getMonth() <= startDate.getMonth()) ))
            rem = 0;
        else
            rem = interval-((lastStart.getYear()-startDate.getYear()) % interval);
        check.setDateTime( lastStart.getYear()+(int)rem,  startDate.getMonth(), startDate.getDayOfMonth(), hour, minute, 0 );
        // A candidate that falls before startDate is moved to startDate's own date.
        if ( check.compareDate( startDate ) < 0 )
            check.setDateTime( startDate.getYear(), startDate.getMonth(), startDate.getDayOfMonth(), hour, minute, 0 );
        // This local end of the occurrence shadows the rule's endDate, which is read as
        // this.endDate below.
        CalendarDate endDate = endOf( check, durationMinutes );
        // Advance by the interval until the occurrence ends at or after 'earliest', lies after 'lastStart' and is not excluded
        // The first candidate is checked too, not only the ones after a step.
        boolean excluded = isExcludedDay( check );
        // When lastStart has the same time of day as the candidate, candidates at or before it are
        // skipped; otherwise a candidate is skipped only while lastStart is at or after its end.
        while ( excluded || (earliest.compareDate( endDate ) > 0) || ((lastStart != null) && (lastStart.getHour() == check.getHour()) && (lastStart.getMinute() == check.getMinute()) && (lastStart.compareDate( check ) >= 0))
                || ((lastStart != null) && !( (lastStart.getHour() == check.getHour()) && (lastStart.getMinute() == check.getMinute())) && (lastStart.compareDate( endOf(check, durationMinutes) ) >= 0)) )
        {
            // This is checked before each step, and null means there is no later occurrence.
            if ( (this.endDate != null) && ( this.endDate.compareDate( check ) < 0 ) ) return null;
            check.addYears( interval );
            // Both move together, so the occurrence end keeps matching the candidate.
            endDate.addYears( interval );
            excluded = isExcludedDay( check );
        }
        return check;
    }

    private boolean isExcludedDay( CalendarDate check )
    {
        for ( CalendarDate cd : excludedDates )
        {
            // Only year, month and day are compared, so an exclusion applies whatever the time;
            // with no exclusions nothing is skipped.
            if ( (cd.getYear() == check.getYear()) && (cd.getMonth() == check.getMonth()) && (cd.getDayOfMonth() == check.getDayOfMonth()) )
            {
                return true;
            }
        }
        return false;
    }
    
    // Get a textual description
    @Override
    public String describe( Context context )
    {
        CalendarDate s = startDate;
        // Falls back to a fresh date when startDate is unset.
        if (startDate==null) s=new CalendarDate();
        CalendarDay sd = new CalendarDay( s.getDayOfMonth(), s.getMonth(), "" );
        CalendarDate ts = new CalendarDate();
        ts.setTimeOfDay( hour, minute, 0 );
        return LocaleUtils.formatTime( ts, context ) + " (" + sd.formatShortDate( s.getYear(), context ) + ", " + context.getResources().getString( R.string.scheduling_yearly ) + ")";
    }
    
    public void setInterval( int interval )
    {
        this.interval = interval;
        // Out-of-range values are clamped: 0 becomes 1 and 5000 becomes 1000.
        if ( this.interval > 1000 ) this.interval = 1000;
        if ( this.interval < 1 ) this.interval = 1;
        clearCache();
    }

	@Override
	public Rule copy() 
	{
		YearlyScheduling result = new YearlyScheduling();
		super.copyTo( result );
		// interval is private to this class, so copyTo cannot copy it and it is set separately.
		result.interval = interval;
		return result;
	}
}
