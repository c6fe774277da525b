/*
 * Posts time-based event alarms as notifications, together with a message sent to the main thread,
 * and can open the event screen. scheduleRepeating registers a wake-up alarm from 07:00 that
 * starts this IntentService every five minutes. onHandleIntent starts ScheduleNotificationTask on
 * a new thread and returns without waiting for it. That task can use the static
 * requestNotification and requestEventLaunch entries, which forward to private methods on the
 * given service instance. Notification posting locks the service object, and event launches are
 * gated by the shared pendingNotification slot in EventRepository.
 */
package de.brilefen.endlesscalendar.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;

import java.util.Calendar;

import unnamed.EventRepository;
import unnamed.NotificationEvent;
import unnamed.NotificationHandler;
import unnamed.Preferences;
import unnamed.ScheduleNotificationTask;

public class ScheduleNotificationService extends IntentService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public ScheduleNotificationService() {
        super("EndlessCalendar_ScheduleNotifications");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Thread backgroundThread = new Thread(new ScheduleNotificationTask(this));
        // The thread is not joined, so the IntentService may finish handling the intent while the
        // task is still running.
        backgroundThread.start();
    }

    public static void scheduleRepeating(Context context) {
        final Intent intent = new Intent(context, ScheduleNotificationService.class);
        // Request code 1 with no flags gives one stable PendingIntent, so rescheduling replaces
        // the earlier repeating alarm instead of stacking alarms.
        final PendingIntent pending = PendingIntent.getService(context, 1, intent, 0);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Calendar schedule = Calendar.getInstance();
        // The anchor is today at 07:00:00; if that time has passed, the past trigger fires at once
        // and then repeats every 300000 ms.
        schedule.set(Calendar.HOUR_OF_DAY, 7);
        schedule.set(Calendar.MINUTE, 0);
        schedule.set(Calendar.SECOND, 0);
        // repeat every five minutes
        am.setRepeating(AlarmManager.RTC_WAKEUP, schedule.getTimeInMillis(), 300000L, pending);
    }

    public static void requestNotification(ScheduleNotificationService service, String text, String entries, int drawable, Uri customRingtone, int lightColor, int requestCode, String messageText, int messageColor) {
        service.postNotification(text, entries, drawable, customRingtone, lightColor, requestCode, messageText, messageColor);
    }

    private void postNotification(String text, String entries, int drawable, Uri customRingtone, int lightColor, int requestCode, String messageText, int messageColor) {
        synchronized (ScheduleNotificationService.this) {
            Intent resultIntent = new Intent(this, NotificationActivity.class);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(drawable)
                    .setContentTitle(text)
                    .setContentText(entries);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent to NotificationActivity.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(resultPendingIntent);
            builder.setAutoCancel(true);
            builder.setLights(lightColor, 500, 500);
            if (Preferences.isVibrationEnabled(this)) {
                // The first value is a 500 ms delay, then the values alternate on and off, giving
                // four 500 ms pulses.
                builder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});
            }
            builder.setStyle(new NotificationCompat.InboxStyle());
            // Falls back to the system default notification sound when no custom ringtone is
            // given.
            builder.setSound(customRingtone == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : customRingtone);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // requestCode is the notification id, so posting again with the same code replaces the
            // shown notification.
            notificationManager.notify(requestCode, builder.build());
            try {
                // Arguments go in by position, so text becomes sendMessage's messageText, drawable
                // becomes messageId, and messageText becomes messageDetails. If sendMessage
                // throws, the broad catch skips the five-second wait.
                sendMessage(text, drawable, messageColor, messageText);
                wait(5000);
            } catch (Exception e) {
                // ignore this please!
            }
        }
    }

    private void sendMessage(String messageText, int messageId, int messageColor, String messageDetails) {
        // Using the main Looper makes the handler run its work on the UI thread, whichever thread
        // posted the notification.
        NotificationHandler handler = new NotificationHandler(this, Looper.getMainLooper(), messageColor, messageId, messageText, messageDetails);
        handler.obtainMessage().sendToTarget();
    }

    public static void requestEventLaunch(ScheduleNotificationService service, NotificationEvent event) {
        service.launchEventIfIdle(event);
    }

    private void launchEventIfIdle(NotificationEvent event) {
        EventRepository repository = EventRepository.getInstance(this);
        // Only one event can be pending: while the slot holds an event, later calls do nothing and
        // their events are dropped.
        if (repository.pendingNotification.event == null) {
            repository.pendingNotification.event = event;
            // The slot is filled and marked unhandled before the activity starts, so
            // NotificationActivity finds the event when it opens.
            repository.pendingNotification.handled = false;
            Intent startIntent = new Intent(this, NotificationActivity.class);
            // NEW_TASK is needed to start an activity from a service context.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }
}
