/*
 * Yes-button handler for the reminder delete dialog. It removes the reminder through the
 * CalendarStore instance, rebuilds notification scheduling starting from the current date, and
 * then runs the callback.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarStore;

final class ItemDeleteConfirmListener implements DialogInterface.OnClickListener {
    final Schedule reminder;
    final Activity activity;
    final int position;
    final DeleteCallback callback;

    ItemDeleteConfirmListener(
            final Schedule reminder,
            final Activity activity,
            final int position,
            final DeleteCallback callback
    ) {
        this.reminder = reminder;
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // A null reminder skips both the store removal and the rescheduling, but the callback
        // below still fires.
        if (reminder != null) {
            // The position is passed on unchanged and is not checked here. It must match the
            // reminder's index as the store understands it.
            CalendarStore.getInstance(activity)
                    .removeDateItem(
                            activity,
                            reminder,
                            position
                    );
            // reschedule notifications without the deleted reminder
            ScheduleNotificationService.initService(
                    activity,
                    new CalendarDate()
            );
        }
        // The callback runs after the store has changed, so a caller that refreshes inside
        // onDeleted already sees the reminder gone. A null callback is allowed.
        if (callback != null) {
            callback.onDeleted();
        }
    }
}
