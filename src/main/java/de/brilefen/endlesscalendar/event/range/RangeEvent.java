/*
 * An Event that can span from its birth date to an end date and carries a colour index;
 * DayListBuilder uses it for custom dates and as a plain date-range test.
 */
package de.brilefen.endlesscalendar.event.range;

import android.content.Context;

import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.event.base.Event;

public class RangeEvent extends Event
{
    public boolean isRange = false;
    public int endYear;
    public int endMonth;
    public int endDay;
    public int colorIndex;

    @Override
    public String formatTitle(int year, boolean showAge)
    {
        // A range shows the bare title; a single date gets Event's birth-year suffix, never the
        // death suffix.
        if (isRange)
            return title;
        return super.formatTitle(year, false);
    }

    public String buildKey(Context context)
    {
        // Example for 24 to 26 December: 12/24-12/26 with the slash format, 24.12.-26.12.
        // otherwise.
        return LocaleUtils.usesSlashDateFormat(context)
                ? birthMonth + "/" + birthDay + "-" + endMonth + "/" + endDay
                : birthDay + "." + birthMonth + ".-" + endDay + "." + endMonth + ".";
    }

    /**
     * Compares year, then month, then day against both bounds, with both ends included: for 24 Dec
     * 2023 to 6 Jan 2024, 6 Jan 2024 is active and 7 Jan 2024 fails the end-day check.
     */
    public boolean isActiveOn(int year, int month, int day)
    {
        if (year < this.birthYear || year > this.endYear) return false;
        if (year == this.birthYear && month < this.birthMonth) return false;
        if (year == this.endYear && month > this.endMonth) return false;
        if (year == this.birthYear && month == this.birthMonth && day < this.birthDay) return false;
        if (year == this.endYear && month == this.endMonth && day > this.endDay) return false;
        return true;
    }
}
