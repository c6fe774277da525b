package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

/**
 * Listener for custom date picker interactions
 */
public interface DateSelectedListener {
	/**
	 * key is the string passed to showDatePicker, returned unchanged.
	 */
	public void onDateSelected(CalendarDate date, String key);
}
