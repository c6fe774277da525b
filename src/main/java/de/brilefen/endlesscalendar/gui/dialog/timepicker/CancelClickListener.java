/*
 * Closes the time picker dialog when Cancel is tapped, without calling any callback, so the
 * dragged time is discarded.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {

    final TimePickerDialog dialog;

    CancelClickListener(TimePickerDialog timepickerdialog) {
        super();
        dialog = timepickerdialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
	
}
