/*
 * Clears the month view's text, reloads its data, then schedules a redraw through postInvalidate.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

class MonthRefreshTask implements Runnable {
	  final MonthCalendarView view;

	  MonthRefreshTask(MonthCalendarView montcalendarview) {
	      view = montcalendarview;
	  }

	  public void run() {
		  view.text = "";
		  view.reloadData();
		  view.postInvalidate();
	  }

	}
