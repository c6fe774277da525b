/*
 * Moves the fragment held by the given listener one year forward through its nextYear method.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextYearHolidayCalendarRunnable implements Runnable {

	final NextYearHolidayCalendarListener view;

	NextYearHolidayCalendarRunnable (NextYearHolidayCalendarListener view) {
		this.view = view;
	}

	@Override
	public void run () {
		view.fragment.nextYear ();
	}

}
