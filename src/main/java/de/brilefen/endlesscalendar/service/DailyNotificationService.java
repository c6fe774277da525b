/*
 * Shows day-based reminder notifications from a background task started once a day. scheduleDaily
 * sets a repeating wake-up alarm that starts this IntentService at 07:00. onHandleIntent runs
 * DailyNotificationTask on its own thread and blocks until that thread ends. requestNotification
 * takes a service instance and forwards to the private poster, which builds and shows one
 * notification and then pauses. Posting calls lock the service object's monitor, so they run one
 * at a time except while one is paused in wait.
 */
package de.brilefen.endlesscalendar.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;

import java.util.Calendar;

import unnamed.DailyNotificationTask;
import unnamed.DayType;

public class DailyNotificationService extends IntentService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public DailyNotificationService() {
        super("EndlessCalendar_DailyNotifications");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent waits for the thread, so the task finishes before the IntentService worker
        // has finished with the intent.
        Thread backgroundThread = new Thread(new DailyNotificationTask(this));
        backgroundThread.start();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag that join cleared, so the IntentService worker still sees
            // it; the task thread may still be running at this point.
            Thread.currentThread().interrupt();
        }
    }

    public static void scheduleDaily(Context context) {
        final Intent intent = new Intent(context, DailyNotificationService.class);
        // Request code 0 with no flags returns the same PendingIntent on every call, so calling
        // scheduleDaily again replaces the earlier alarm instead of adding a second one.
        final PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Calendar schedule = Calendar.getInstance();
        // Targets today at 07:00:00 local time, keeping the current milliseconds; if 07:00 has
        // already passed, the first trigger lies in the past and AlarmManager fires it at once,
        // then every 24 hours.
        schedule.set(Calendar.HOUR_OF_DAY, 7);
        schedule.set(Calendar.MINUTE, 0);
        schedule.set(Calendar.SECOND, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, schedule.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    public static void requestNotification(DailyNotificationService service, String text, String entries, int drawable, int id, DayType type, int reserved) {
        service.postNotification(text, entries, drawable, id, type, reserved);
    }

    private void postNotification(String text, String entries, int drawable, int id, DayType type, int reserved) {
        synchronized (DailyNotificationService.this) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(drawable)
                    .setContentTitle(text)
                    .setContentText(entries);
            Intent resultIntent = new Intent(this, NotificationActivity.class);
            // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them
            // share one PendingIntent that opens NotificationActivity with no extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(resultPendingIntent);
            builder.setAutoCancel(true);
            // Birthdays blink green and all other day types yellow, 200 ms on and 800 ms off.
            builder.setLights(type == DayType.birthday ? Color.GREEN : Color.YELLOW, 200, 800);
            builder.setStyle(new NotificationCompat.InboxStyle());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A later post with the same id replaces the visible notification instead of adding
            // one.
            notificationManager.notify(id, builder.build());
            try {
                // Pauses the caller for up to three seconds; wait releases the monitor meanwhile,
                // and an interruption just ends the pause early.
                wait(3000);
            } catch (InterruptedException e) {
                // ignore this!
            }
        }
    }
}
