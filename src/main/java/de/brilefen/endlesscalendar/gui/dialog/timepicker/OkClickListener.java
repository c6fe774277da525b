/*
 * Handles the OK button. If the picker has a callback, it passes on the dialog's label and the
 * clock view's current hour and minute. The dialog is dismissed either way.
 */
package de.brilefen.endlesscalendar.gui.dialog.timepicker;

import android.view.View;

class OkClickListener implements android.view.View.OnClickListener {

    final TimePickerDialog dialog;

    OkClickListener(TimePickerDialog timepickerdialog) {
        super();
        dialog = timepickerdialog;
    }

    public void onClick(View view) {
        if (TimePickerDialog.picker.callback != null) {
            TimePicker timepicker = TimePickerDialog.picker;
            String label = dialog.label;
            int hour = dialog.timerView.hour;
            int minute = dialog.timerView.minute;
            timepicker.callback.onTimeSet(label, hour, minute);
        }

        dialog.dismiss();
    }
	
}
