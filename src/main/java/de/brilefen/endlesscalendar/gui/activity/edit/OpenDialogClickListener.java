/*
 * Click handler that passes every click on to toggleCurrentTimeVisibility on
 * SchedulingEditorActivity and keeps no state of its own.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class OpenDialogClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    OpenDialogClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        this.activity.toggleCurrentTimeVisibility();
    }
}
