/*
 * Callbacks for a timeline view: tap and long tap on an entry with its occurrence, a zoom scale, a
 * scroll carrying a date and deltas, release, and swipes.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.core.model.layout.CalendarEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;

public interface TimeLineListener {
	void onEntryClick(CalendarEvent entry, Occurrence o);
    void onEntryLongClick(CalendarEvent entry, Occurrence o);
	void onZoom(float scale);
	void onScroll(CalendarDate date, int deltaX, int deltaY);
	void onRelease();
	void onSwipePrevious();
	void onSwipeNext();
}
