/*
 * Receives the showDialog label and the chosen hour and minute on OK.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

public interface TimeSetListener {
	void onTimeSet(String label, int hour, int minute);
}
