/*
 * Calls nextYear on the listener's fragment, moving it one year forward.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextYearCalendarRunnable implements Runnable {

	final NextYearCalendarListener view;

	NextYearCalendarRunnable (NextYearCalendarListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.nextYear ();
	}

}
