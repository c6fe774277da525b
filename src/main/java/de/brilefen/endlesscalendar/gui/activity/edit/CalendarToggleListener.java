/*
 * Shows or hides the editor's calendar view on each click, flipping it between visible and gone.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class CalendarToggleListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    CalendarToggleListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        // When the editor has no calendar view the click does nothing.
        if (this.editor.calendarView != null) {
            this.editor.calendarView.setVisibility(this.editor.calendarView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
