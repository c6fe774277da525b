/*
 * Moves the listener's fragment one year back by calling its previousYear method.
 */
package de.brilefen.endlesscalendar.gui.events;

class RefreshHolidayCalendarRunnable implements Runnable {

	final RefreshHolidayCalendarListener view;

	RefreshHolidayCalendarRunnable (RefreshHolidayCalendarListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
