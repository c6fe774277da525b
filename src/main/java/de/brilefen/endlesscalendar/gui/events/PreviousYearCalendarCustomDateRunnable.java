/*
 * Moves the fragment held by the given listener one year back through its previousYear method.
 */
package de.brilefen.endlesscalendar.gui.events;

class PreviousYearCalendarCustomDateRunnable implements Runnable {

	final PreviousYearCalendarCustomDateListener view;

	PreviousYearCalendarCustomDateRunnable (PreviousYearCalendarCustomDateListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
