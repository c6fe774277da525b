/*
 * Adds one date to the excluded dates of the rule at the editor's planIndex in the given Schedule.
 * It then invalidates that schedule and has the activity redraw its schedule list.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

class AddScheduleClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;
    final CalendarDate schedule;
    final Schedule scheduleSet;

    AddScheduleClickListener(SchedulingEditorActivity paramSchedulingEditorActivity, Schedule paramSchedule, CalendarDate paramDate) {
        this.activity = paramSchedulingEditorActivity;
        this.scheduleSet = paramSchedule;
        this.schedule = paramDate;
    }

    public void onClick(View v) {
        // If planIndex is outside rules, get throws IndexOutOfBoundsException before anything is
        // changed.
        this.scheduleSet.rules.get(this.activity.planIndex).excludedDates.add(this.schedule);
        this.scheduleSet.invalidateIf(true, new CalendarDate());
        this.activity.refreshSchedules();
    }
}
