/*
 * Turns one occurrence of a schedule into a span of a 1440-minute day, given as start and end
 * fractions of the day, plus the schedule's colour index for drawing. The full constructor calls
 * setStart before setEnd because the end is computed from the start already stored. The
 * context-only constructor sets the minimum drawn length first.
 */
package de.brilefen.endlesscalendar.schedule.model;

import android.content.Context;

import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.recurrence.Rule;

public class DayRange
{
    private int startMinute = 0;
    private int endMinute = 0;
    private int colorIndex = 0;
    /**
     * The constructor always replaces this: 60 minutes on compact displays, 180 otherwise.
     */
    private int minimumLength = 30;

    private int minutesPerDay()
    {
        return 1440;
    }

    public double getStartFraction()
    {
        return (double) startMinute / (double) minutesPerDay();
    }

    public void setStart(Schedule schedule, Occurrence o)
    {
        this.startMinute = (schedule.rules.get(o.index).hour * 60)
            + schedule.rules.get(o.index).minute;
    }

    public double getEndFraction()
    {
        return (double) endMinute / (double) minutesPerDay();
    }

    public void setEnd(Schedule schedule, Occurrence o)
    {
        // A negative duration covers the whole day, so the start is also reset to midnight.
        if (schedule.rules.get(o.index).durationMinutes < 0)
        {
            startMinute = 0;
            endMinute = minutesPerDay();
        }
        else
        {
            // Short entries are stretched to the minimum length; for example, a 15-minute rule at
            // 08:00 on a compact display spans 480 to 540.
            endMinute = startMinute
                + Math.max(minimumLength, schedule.rules.get(o.index).durationMinutes);
        }
        // Clamps the end to midnight; a rule at 23:00 lasting 120 minutes gives 1380 to 1500, cut
        // to 1440, an end fraction of 1.0.
        if (endMinute > minutesPerDay())
        {
            endMinute = minutesPerDay();
        }
    }

    public int getColorIndex()
    {
        return colorIndex;
    }

    public DayRange(Context context)
    {
        boolean isCompact = DisplayUtils.isCompact(context);
        minimumLength = isCompact ? 60 : 180;
    }

    public DayRange(Context context, Schedule schedule, Occurrence o)
    {
        this(context);
        setStart(schedule, o);
        setEnd(schedule, o);
        colorIndex = schedule.colorIndex;
    }
}
