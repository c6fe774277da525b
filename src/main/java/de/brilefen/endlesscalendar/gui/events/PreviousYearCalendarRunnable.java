/*
 * Calls previousYear on the listener's fragment, moving it one year back.
 */
package de.brilefen.endlesscalendar.gui.events;

class PreviousYearCalendarRunnable implements Runnable {

	final PreviousYearCalendarListener view;

	PreviousYearCalendarRunnable (PreviousYearCalendarListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
