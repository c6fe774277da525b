package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class PadTextLongClickListener implements View.OnLongClickListener {
    final SchedulingEditorActivity activity;

    PadTextLongClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public boolean onLongClick(View v) {
        // only when the whole text is selected: trim it, append a space and put the cursor at the end
        if (this.activity.noteEdit.getSelectionStart() != 0 || this.activity.noteEdit.getSelectionEnd() != this.activity.noteEdit.getText().length()) {
            // Returning false leaves the long click unconsumed, so default handling still runs.
            return false;
        }
        // For example, "  note  " becomes "note ".
        this.activity.noteEdit.setText(new StringBuilder(String.valueOf(this.activity.noteEdit.getText().toString().trim())).append(" ").toString());
        // setText does not leave the cursor at the end, so it is put there explicitly.
        this.activity.noteEdit.setSelection(this.activity.noteEdit.getText().length());
        return true;
    }
}
