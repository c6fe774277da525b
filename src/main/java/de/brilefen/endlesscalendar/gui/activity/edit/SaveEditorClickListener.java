/*
 * Click handler that shows the monthly day picker before copying the form into the current plan
 * and redrawing the schedules, in the same order as ResetClickListener.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

class SaveEditorClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;

    SaveEditorClickListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onClick(View v) {
        this.activity.showMonthlyDayPicker();
        this.activity.applyFormToPlan();
        this.activity.refreshSchedules();
    }
}
