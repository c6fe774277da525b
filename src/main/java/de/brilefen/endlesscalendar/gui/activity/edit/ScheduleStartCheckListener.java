/*
 * Reacts to the start-date checkbox by giving the current rule of the selected schedule either a
 * new CalendarDate as its start date or null. It then updates the date wheels, copies the form
 * into the plan and redraws the schedules.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.widget.CompoundButton;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class ScheduleStartCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulingEditorActivity activity;

    ScheduleStartCheckListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CalendarDate noStart = null;
        // Skipped while the activity's loading flag is set, so checkbox changes made during
        // loading leave the rule's start date as it is.
        if (!this.activity.loading) {
            Schedule schedule = CalendarStore.getInstance(this.activity).selectedSchedule;
            if (isChecked) {
                schedule.rules.get(this.activity.planIndex).setStartDate(new CalendarDate());
            } else {
                schedule.rules.get(this.activity.planIndex).setStartDate(noStart);
            }
            this.activity.updateCustomDateWheels();
            this.activity.applyFormToPlan();
            this.activity.refreshSchedules();
        }
    }
}
