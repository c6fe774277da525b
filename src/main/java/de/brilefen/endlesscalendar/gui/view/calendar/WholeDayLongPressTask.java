/*
 * Long-press handler posted by WholeDayCalendarView 700 ms after touch-down. It marks the press as
 * handled and maps the stored touch-down point to a day column and row with the view's geometry.
 * It then reports either the day, for the header area, or the item in that row, choosing the
 * listener method by which reference the item carries.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.core.model.layout.LayoutItem;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;

import java.util.List;

class WholeDayLongPressTask implements Runnable {
 		final WholeDayCalendarView view;
 	
 	
 	WholeDayLongPressTask(WholeDayCalendarView wholedaycalendarview) {
 	    view = wholedaycalendarview;
 		}
 	
	public void run() {
	
		// Set before the listener check, so the following ACTION_UP is swallowed even with no
		// listener.
		view.longPressed = true;
			
		if (view.listener != null) {
			
			int x_coord = view.touchDownX;
			int y_coord = view.touchDownY;
			
			int columnWidth = DisplayUtils.dpToPx(view.context, 58);			
			// At density 2 with viewWidth 916, dayCount 2 and x = 300, floor(184 / 800 × 2) = 0,
			// the first day. A press on the label strip, e.g. x = 50, gives -1 and ends here.
			int column = (int)Math.floor((x_coord - columnWidth) / (float)(view.viewWidth - columnWidth) * (float)view.dayCount);
			
			if (column < 0)
				return;
						
			CalendarDate date = new CalendarDate(view.year, view.month, view.day);
				
			date.addDays(column);
			
			if (view.listener != null) {
			
				// Handle long press on day header
		
				if (y_coord < DisplayUtils.dpToPx(view.context, 20))
					view.listener.onDateClick(date);
														
				else {
						
					// Same 20dp rows as the drawing; a row outside the column's list reports
					// nothing.
					int row = (int)Math.floor((float)(y_coord - DisplayUtils.dpToPx(view.context, 20)) / (float)DisplayUtils.dpToPx(view.context, 20));
					
					if((column >= 0 && column < view.dayItems.size()) && (row >= 0 && row < ((List)view.dayItems.get(column)).size())) {
				
						LayoutItem entry = (LayoutItem) ((List)view.dayItems.get(column)).get(row);

						// birthday and customDate go to the onEntryClick overload taking the date.
						// holiday and schedule go to onEntryLongClick.
						if (entry.birthday != null)
							view.listener.onEntryClick(entry.birthday, date);
						else if (entry.customDate != null)
							view.listener.onEntryClick(entry.customDate, date);
						else if (entry.holiday != null)
							view.listener.onEntryLongClick(entry.holiday);
						else if (entry.schedule != null) {
							Occurrence o = new Occurrence(date, entry.flags);					
							view.listener.onEntryLongClick(entry.schedule, o);
						}
					}
				}
			}
		}
	}
}
