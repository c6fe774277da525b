/*
 * Reloads the timeline's events, marks it for a new layout pass with forceLayout and schedules a
 * redraw.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

class TimeLineRefreshTask implements Runnable {
	  final TimeLineCalendarView view;

	  TimeLineRefreshTask(TimeLineCalendarView timelinecalendarview) {
	      view = timelinecalendarview;
	  }

	  public void run() {
		  view.reloadEvents();
		  view.forceLayout();
		  view.postInvalidate();
	  }
}
