/*
 * Dialog button handler for CustomDateAddActivity that cancels the dialog on any button press and
 * changes nothing else in the activity.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

class CustomDateCancelDialogListener implements DialogInterface.OnClickListener {
    final CustomDateAddActivity activity;

    CustomDateCancelDialogListener(CustomDateAddActivity paramCustomDateAddActivity) {
        this.activity = paramCustomDateAddActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
