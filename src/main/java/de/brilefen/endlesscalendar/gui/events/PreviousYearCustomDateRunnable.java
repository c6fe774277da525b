/*
 * Steps the listener's fragment back one year by calling its previousYear method.
 */
package de.brilefen.endlesscalendar.gui.events;

class PreviousYearCustomDateRunnable implements Runnable {

	final PreviousYearCustomDateListener view;

	PreviousYearCustomDateRunnable (PreviousYearCustomDateListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
