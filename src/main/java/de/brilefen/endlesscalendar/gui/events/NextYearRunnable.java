/*
 * Advances the listener's fragment by one year through nextYear.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextYearRunnable implements Runnable {

	final NextYearListener   view;

	NextYearRunnable (NextYearListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.nextYear ();
	}

}
