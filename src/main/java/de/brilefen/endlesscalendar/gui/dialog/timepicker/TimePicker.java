/*
 * Entry point for picking a time: set the start time and a TimeSetListener, then call showDialog
 * with a label. While the user drags, the dialog reads and rewrites hour and minute here, and it
 * hands the label back to the callback on OK.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class TimePicker {
	
	public int hour = 0;
	public int minute = 0;
	
	Context context;
	FragmentManager fragmentManager;
	
	public TimeSetListener callback;
	
	public TimePicker(Context contexts, FragmentManager fragmentManager) {
		this.context = contexts;
		this.fragmentManager = fragmentManager;
	}
		
	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
	
	public void setCallback(TimeSetListener callback) {
		this.callback = callback;
	}
	
	public void showDialog(String label) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.setPicker(context, this);
		dialog.label = label;
		dialog.show(fragmentManager, "time_picker_dialog");
	}

	
}
