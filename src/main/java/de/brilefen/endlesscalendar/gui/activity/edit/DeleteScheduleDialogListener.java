/*
 * Confirm handler that removes the rule at the editor's planIndex through CalendarStore and
 * restarts ScheduleNotificationService with a new CalendarDate. If the schedule had more than one
 * rule, the editor reloads a remaining rule; otherwise it is marked finishing and closed.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class DeleteScheduleDialogListener implements DialogInterface.OnClickListener {
    final SchedulingEditorActivity activity;
    final Schedule scheduleSet;

    DeleteScheduleDialogListener(SchedulingEditorActivity paramSchedulingEditorActivity, Schedule paramSchedule) {
        this.activity = paramSchedulingEditorActivity;
        this.scheduleSet = paramSchedule;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Counted before the removal. A schedule with 2 rules gives true and stays open; one with
        // 1 rule gives false and the activity finishes.
        boolean needReload = this.scheduleSet.rules.size() > 1;
        if (this.scheduleSet != null) {
            CalendarStore store = CalendarStore.getInstance(this.activity);
            SchedulingEditorActivity schedulingEditorActivity = this.activity;
            store.removeDateItem(schedulingEditorActivity, this.scheduleSet, this.activity.planIndex);
            ScheduleNotificationService.initService(this.activity, new CalendarDate());
        }
        if (needReload) {
            // If planIndex now equals the rule count, it steps back one. For example, with 3 rules
            // and planIndex 2, a size of 2 moves planIndex to 1.
            if (this.activity.planIndex == this.scheduleSet.rules.size()) {
                SchedulingEditorActivity schedulingEditorActivity2 = this.activity;
                schedulingEditorActivity2.planIndex--;
            }
            this.activity.loadPlan();
            return;
        }
        this.activity.finishing = true;
        this.activity.finish();
    }
}
