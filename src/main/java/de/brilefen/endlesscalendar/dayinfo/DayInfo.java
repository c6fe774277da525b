/*
 * Display data for one day, filled by DayListBuilder: titles, range colour indices, timed schedule
 * occurrences as DayRange objects, and drawables holding resource ids or negated colour indices.
 */
package de.brilefen.endlesscalendar.dayinfo;

import de.brilefen.endlesscalendar.day.DayType;

import java.util.ArrayList;
import java.util.List;

public class DayInfo
{
    public DayType type = DayType.normal;
    public List notes = new ArrayList();
    public List colorIndices = new ArrayList();
    public List occurrences = new ArrayList();
    public List titles = new ArrayList();
    public List drawables = new ArrayList();
}
