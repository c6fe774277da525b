/*
 * Opens the color and icon picker dialog on click, preselected with the color and icon indexes the
 * editor currently holds.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.gui.dialog.coloricon.ColorIconLauncher;

class DateRangeClickListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    DateRangeClickListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        ColorIconLauncher launcher = new ColorIconLauncher(this.editor, this.editor.getSupportFragmentManager());
        // The editor is registered as listener, so the chosen color and icon are delivered to it
        // rather than to this object.
        launcher.setListener(this.editor);
        launcher.showDialog(this.editor.colorIndex, this.editor.iconIndex);
    }
}
