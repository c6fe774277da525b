/*
 * Wheel change handler that copies the form into the current plan and redraws the schedules after
 * each change, unless the activity is loading.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class WheelChangeListener implements OnWheelChangedListener {
    final SchedulingEditorActivity activity;

    WheelChangeListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (!this.activity.loading) {
            // A weeks wheel above item 0 turns hasStartCheck on if it is off. This handler never
            // turns it off.
            if (this.activity.weeksWheel.getCurrentItem() > 0 && !this.activity.hasStartCheck.isChecked()) {
                this.activity.hasStartCheck.setChecked(true);
            }
            this.activity.applyFormToPlan();
            this.activity.refreshSchedules();
        }
    }
}
