/*
 * Dialog button handler for SchedulingEditorActivity that cancels the dialog on any button and
 * leaves the schedule and editor state as they are.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final SchedulingEditorActivity activity;

    CancelDialogClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
