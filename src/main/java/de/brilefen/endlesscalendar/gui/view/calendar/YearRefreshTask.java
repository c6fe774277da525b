/*
 * Reloads the year view's data and schedules a redraw with postInvalidate.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

class YearRefreshTask implements Runnable {
	  final YearCalendarView view;

	  YearRefreshTask(YearCalendarView calendarview) {
	      view = calendarview;
	  }

	  public void run() {
		  view.reloadData();
		  view.postInvalidate();
	  }
}
