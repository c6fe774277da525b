/*
 * Advances the listener's fragment by one year by calling its nextYear method.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextYearCustomDateRunnable implements Runnable {

	final NextYearCustomDateListener view;

	NextYearCustomDateRunnable (NextYearCustomDateListener view) {
		this.view = view;
	}

	@Override
	public void run () {
		view.fragment.nextYear ();
	}

}
