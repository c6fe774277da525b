/*
 * Forwards each click to the editor activity, which toggles the visibility of its current-date
 * controls; the listener keeps no other state.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class CurrentDateToggleListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    CurrentDateToggleListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        this.editor.toggleCurrentDateVisibility();
    }
}
