/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

class BirthdayCancelDialogListener implements DialogInterface.OnClickListener {
    final BirthdayAddActivity activity;

    BirthdayCancelDialogListener(BirthdayAddActivity paramBirthdayAddActivity) {
        this.activity = paramBirthdayAddActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
