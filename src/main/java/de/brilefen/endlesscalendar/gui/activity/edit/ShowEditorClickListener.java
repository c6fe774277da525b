/*
 * Click handler that passes every click on to toggleCurrentDateVisibility on
 * SchedulingEditorActivity and keeps no state of its own.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class ShowEditorClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    ShowEditorClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        this.activity.toggleCurrentDateVisibility();
    }
}
