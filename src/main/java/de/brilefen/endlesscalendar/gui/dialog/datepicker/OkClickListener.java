/*
 * On OK, rebuilds the date from the wheel items, passes it with the dialog's key to the launcher's
 * listener, then closes the dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.view.View;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

class OkClickListener implements View.OnClickListener {
	final DatePickerDialog dialog;
	final int curYear;

	OkClickListener(DatePickerDialog dialog, int i) {
		this.dialog = dialog;
		curYear = i;
	}

	@Override
	public void onClick(View v) {
		// Without a listener the click only dismisses; year item 100 maps back to curYear here.
		if (DatePickerDialog.launcher.listener != null) {
			DatePickerDialog.launcher.listener.onDateSelected(
					new CalendarDate(
							dialog.yearWheel.getCurrentItem() + curYear - 100, 
							dialog.monthWheel.getCurrentItem() + 1,
							dialog.dayWheel.getCurrentItem() + 1),
					dialog.key);
		}
		dialog.dismiss();
	}
}
