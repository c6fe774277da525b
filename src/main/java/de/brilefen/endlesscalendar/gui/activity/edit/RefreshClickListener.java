/*
 * Forwards each click to the editor activity, which starts picking a contact; only the editor
 * reference is kept.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    RefreshClickListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View v) {
        this.editor.pickContact();
    }
}
