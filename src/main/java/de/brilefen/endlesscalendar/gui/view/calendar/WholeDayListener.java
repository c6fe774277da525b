/*
 * Callbacks for the whole-day view. Taps report items through the single-argument onEntryClick
 * overloads, schedules with an Occurrence, and a header tap through onDateClick. A long press
 * reports birthdays and custom dates through the overloads that add the date, and holidays and
 * schedules through onEntryLongClick.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

public interface WholeDayListener {

    void onEntryClick(CalendarEntry entry);
    void onEntryLongClick(CalendarEntry entry);
    void onEntryClick(Schedule schedule, Occurrence o);
    void onEntryLongClick(Schedule schedule, Occurrence o);
    void onEntryClick(Event e);
    void onEntryClick(Event e, CalendarDate date);
    void onEntryClick(RangeEvent rangeevent);
    void onEntryClick(RangeEvent rangeevent, CalendarDate date);

    void onDateClick(CalendarDate date);

    void onSwipePrevious();

    void onSwipeNext();
}
