/*
 * Calls nextYear on the listener's fragment, moving it one year forward.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextYearHolidayRunnable implements Runnable {

	final NextYearHolidayListener view;

	NextYearHolidayRunnable (NextYearHolidayListener view) {
		this.view = view;
	}

	@Override
	public void run () {
		view.fragment.nextYear ();
	}

}
