/*
 * Reacts to the end-date checkbox by giving the current rule of the selected schedule either a new
 * CalendarDate as its end date or null. It then updates the date wheels, copies the form into the
 * plan and redraws the schedules.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.widget.CompoundButton;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class ScheduleEndCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulingEditorActivity activity;

    ScheduleEndCheckListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CalendarDate noEnd = null;
        // Skipped while the activity's loading flag is set, so checkbox changes made during
        // loading leave the rule's end date as it is.
        if (!this.activity.loading) {
            Schedule schedule = CalendarStore.getInstance(this.activity).selectedSchedule;
            if (isChecked) {
                schedule.rules.get(this.activity.planIndex).setEndDate(new CalendarDate());
            } else {
                schedule.rules.get(this.activity.planIndex).setEndDate(noEnd);
            }
            this.activity.updateCustomDateWheels();
            this.activity.applyFormToPlan();
            this.activity.refreshSchedules();
        }
    }
}
