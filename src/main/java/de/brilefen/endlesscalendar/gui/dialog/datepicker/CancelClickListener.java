/*
 * Closes the date picker dialog when the cancel button is clicked, without reporting any date to
 * the launcher's listener.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final DatePickerDialog dialog;

	CancelClickListener(DatePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
