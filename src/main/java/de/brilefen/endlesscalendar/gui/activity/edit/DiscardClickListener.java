/*
 * Click handler that hides the monthly pickers before copying the form into the current plan and
 * redrawing the schedules from it.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class DiscardClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    DiscardClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        this.activity.hideMonthlyPickers();
        this.activity.applyFormToPlan();
        this.activity.refreshSchedules();
    }
}
