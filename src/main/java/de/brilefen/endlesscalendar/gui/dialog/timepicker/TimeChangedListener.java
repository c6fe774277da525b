/*
 * Called by the clock view on every drag movement so the dialog can refresh.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

public interface TimeChangedListener {
	void onTimeChanged();
}
