/*
 * Positive-button handler for the schedule delete dialog. With a schedule set, it asks
 * CalendarStore to remove the item at scheduleIndex, restarts the notification service from the
 * current date and then redraws the fragment.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.DialogInterface;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final TimelineFragment timelineFragment;
    final Schedule schedule;
    final int scheduleIndex;

    DeleteConfirmListener(TimelineFragment timelineFragment, Schedule schedule, int scheduleIndex) {
        this.timelineFragment = timelineFragment;
        this.schedule = schedule;
        this.scheduleIndex = scheduleIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (schedule != null) {
            CalendarStore.getInstance(timelineFragment.activity).removeDateItem(timelineFragment.activity, schedule, scheduleIndex);
            // initService runs after the removal, so it starts from the already updated store.
            ScheduleNotificationService.initService(timelineFragment.activity, new CalendarDate());
        }
        // This also runs when schedule is null, so the views are redrawn in every case.
        timelineFragment.refreshViews();
    }
}
