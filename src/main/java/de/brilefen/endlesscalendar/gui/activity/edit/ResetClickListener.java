/*
 * Click handler that shows the monthly week picker, then copies the form into the current plan and
 * redraws the schedules, in that order.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    ResetClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        this.activity.showMonthlyWeekPicker();
        this.activity.applyFormToPlan();
        this.activity.refreshSchedules();
    }
}
