/*
 * Forwards each click to the editor activity, which toggles the visibility of its duration
 * controls; the listener holds only the editor.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    SaveClickListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        this.editor.toggleDurationVisibility();
    }
}
