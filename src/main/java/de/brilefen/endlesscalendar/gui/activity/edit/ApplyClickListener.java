/*
 * Forwards each click on its view to the editor activity, which toggles the visibility of its
 * duration controls.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    ApplyClickListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        this.editor.toggleDurationVisibility();
    }
}
