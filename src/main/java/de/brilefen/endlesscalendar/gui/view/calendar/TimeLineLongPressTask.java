/*
 * Handles a long press on the timeline view. It sets longPressed and maps the press position to a
 * day column. It then picks the event in that column that contains the point and reports it with
 * an Occurrence built from the column's date and the event's rule index.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.core.model.layout.CalendarEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;

import java.util.Iterator;
import java.util.List;

class TimeLineLongPressTask implements Runnable {
 	final TimeLineCalendarView view;
      
   	TimeLineLongPressTask(TimeLineCalendarView timelinecalendarview) {
   	    view = timelinecalendarview;
   	}
	
	public void run() {
  		view.longPressed = true;
			
		if (view.listener != null) {
		
			CalendarEvent entry = null;
		
			int x_coord = view.downX;
			int y_coord = view.downY;
		
			int columnWidth = DisplayUtils.dpToPx(view.context, 58);	
			// Columns follow a 58dp label strip. For example, with a strip of 150 px, viewWidth
			// 1050, columnCount 3 and x = 500, floor(350 / 900 × 3) = 1. Presses on the strip are
			// clamped to column 0.
			int column = (int)Math.floor((float)(x_coord - columnWidth) / (float)(view.viewWidth - columnWidth) * view.columnCount);
		
			if(column < 0)
				column = 0;
			
			Iterator iterator2 = ((List)view.columns.get(column)).iterator();
			
			// When several events contain the point, the last one in the column's list wins.
			while (iterator2.hasNext()) {
			
				CalendarEvent event = (CalendarEvent)iterator2.next();
							
				if (event.containsPoint(x_coord, y_coord))
					entry = event;
			}
						
			if (entry != null) {
			
				CalendarDate date = new CalendarDate(view.startYear, view.startMonth, view.startDay);
		
				date.addDays(column);
				
				Occurrence o = new Occurrence(date, entry.ruleIndex);					
				view.listener.onEntryLongClick(entry, o);
			}
		}
   }
}
