/*
 * Click handler that moves the editor to the next rule of CalendarStore's selected schedule,
 * wrapping past the last rule to index 0.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;

class NextEntryClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    NextEntryClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        // Applied before planIndex changes, so the edits are stored in the rule being left.
        this.activity.applyFormToPlan();
        this.activity.planIndex++;
        if (this.activity.planIndex >= CalendarStore.getInstance(this.activity).selectedSchedule.rules.size()) {
            this.activity.planIndex = 0;
        }
        this.activity.loadPlan();
    }
}
