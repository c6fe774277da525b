/*
 * Calls previousYear on the listener's fragment, moving it one year back.
 */
package de.brilefen.endlesscalendar.gui.events;

class RefreshHolidayRunnable implements Runnable {

	final RefreshHolidayListener view;

	RefreshHolidayRunnable (RefreshHolidayListener view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.fragment.previousYear ();
	}

}
