/*
 * Forwards every click on the view it is attached to to openExceptionEditor of the
 * SchedulingEditorActivity passed at construction.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class EditorButtonListener implements View.OnClickListener {

    final SchedulingEditorActivity activity;

    EditorButtonListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.activity = schedulingEditorActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openExceptionEditor();
    }
}
