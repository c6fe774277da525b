/*
 * Click handler that moves the editor to the previous rule of CalendarStore's selected schedule,
 * wrapping from index 0 to the last rule.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;

class PreviousEntryClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    PreviousEntryClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        // Applied before planIndex changes, so the edits are stored in the rule being left.
        this.activity.applyFormToPlan();
        this.activity.planIndex--;
        if (this.activity.planIndex < 0) {
            // With 4 rules, stepping back from 0 gives -1 and lands on 3.
            this.activity.planIndex = CalendarStore.getInstance(this.activity).selectedSchedule.rules.size() - 1;
        }
        this.activity.loadPlan();
    }
}
