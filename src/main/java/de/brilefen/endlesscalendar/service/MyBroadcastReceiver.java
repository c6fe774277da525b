/*
 * Starts the background services whenever any broadcast reaches this receiver, whatever its
 * action: daily notifications, schedule notifications and, on Honeycomb and later, the clipboard
 * watcher. initServices is public and static, so other code can start the same services without a
 * broadcast.
 */
package de.brilefen.endlesscalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.service.clipboard.ClipboardWatcher;
import de.brilefen.endlesscalendar.service.notification.DailyNotificationService;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;

public class MyBroadcastReceiver extends BroadcastReceiver {

    public static void initServices(Context context) {
        DailyNotificationService.initService(context);
        CalendarDate now = new CalendarDate();
        // Schedule notifications are initialised with a time four minutes before now.
        now.addMinutes(-4);
        ScheduleNotificationService.initService(context, now);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardWatcher.startWatching(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        initServices(context);
    }

}
