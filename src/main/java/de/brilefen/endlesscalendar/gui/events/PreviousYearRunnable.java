/*
 * Calls previousYear on the listener's fragment, moving it one year back.
 */
package de.brilefen.endlesscalendar.gui.events;

class PreviousYearRunnable implements Runnable {

	final PreviousYearListener view;

	PreviousYearRunnable (PreviousYearListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
