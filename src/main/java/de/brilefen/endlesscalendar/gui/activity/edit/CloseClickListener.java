/*
 * Forwards each click to the editor activity, which toggles the visibility of its current-time
 * controls; no state is kept here.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    CloseClickListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        this.editor.toggleCurrentTimeVisibility();
    }
}
