/*
 * Holds a context, fragment manager, starting date and result listener, and opens a
 * DatePickerDialog that reads them back through its static launcher field.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

/**
 * A generic date picker launcher that can be used from any context within the app
 */
public class DatePickerLauncher {
	
	Context context;
	FragmentManager fragmentManager;
	
	/**
	 * The dialog positions its wheels from this date, so setDate must be called before
	 * showDatePicker.
	 */
	public CalendarDate date = new CalendarDate();
	
	public DateSelectedListener listener;
	
	public DatePickerLauncher(Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
	}
	
	public void setDate(CalendarDate _date) {
		date = _date;
	}
	
	public void setListener(DateSelectedListener l) {
		listener = l;
	}
	
	/**
	 * Each call creates a new dialog and points the dialog's static fields at this launcher before
	 * showing it.
	 */
	public void showDatePicker(String title, String key) {
		DatePickerDialog dlg = new DatePickerDialog();
		dlg.setContextAndLauncher(context, this);
		dlg.key = key;
		dlg.title = title;
		dlg.show(fragmentManager, "date_picker_dialog");
	}	
}
