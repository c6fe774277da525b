/*
 * Registers four notification channels on Android O and later, one each for schedules, holidays,
 * birthdays and custom days; on older versions create does nothing. The id constants are what
 * DailyNotificationService, and presumably the schedule service, pass to
 * NotificationCompat.Builder, so each notice lands in its channel and uses that channel's light,
 * vibration and lock-screen settings. Creating a channel whose id already exists keeps the
 * settings the user has changed, so create can run on every start.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.brilefen.endlesscalendar.R;

public class NotificationChannels {

	/**
	 * The system stores channels by these ids; changing a constant creates a new channel and
	 * leaves the old one registered.
	 */
	public static final String SCHEDULES_CHANNEL_ID = "de.brilefen.endlesscalendar.schedule";
	public static final String BIRTHDAYS_CHANNEL_ID = "de.brilefen.endlesscalendar.birthday";
	public static final String HOLIDAYS_CHANNEL_ID = "de.brilefen.endlesscalendar.holidays";
	public static final String CUSTOMDAYS_CHANNEL_ID = "de.brilefen.endlesscalendar.specialdays";

	public static void create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Schedules: yellow light, vibration, and VISIBILITY_SECRET, which hides the notice on
			// a locked screen.
			NotificationChannel schedulesChannel = new NotificationChannel(SCHEDULES_CHANNEL_ID,
					context.getString(R.string.scheduling), NotificationManager.IMPORTANCE_DEFAULT);
			schedulesChannel.enableLights(true);
			schedulesChannel.enableVibration(true);
			schedulesChannel.setLightColor(Color.YELLOW);
			schedulesChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			mNotificationManager.createNotificationChannel(schedulesChannel);

			// Holidays: red light, no vibration, and the only channel shown in full on a locked
			// screen.
			NotificationChannel holidaysChannel = new NotificationChannel(HOLIDAYS_CHANNEL_ID,
					context.getString(R.string.holidays), NotificationManager.IMPORTANCE_DEFAULT);
			holidaysChannel.enableLights(true);
			holidaysChannel.enableVibration(false);
			holidaysChannel.setLightColor(Color.RED);
			holidaysChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			mNotificationManager.createNotificationChannel(holidaysChannel);

			// Birthdays: green light and vibration, hidden on a locked screen.
			NotificationChannel birthdaysChannel = new NotificationChannel(BIRTHDAYS_CHANNEL_ID,
					context.getString(R.string.birthdays), NotificationManager.IMPORTANCE_DEFAULT);
			birthdaysChannel.enableLights(true);
			birthdaysChannel.enableVibration(true);
			birthdaysChannel.setLightColor(Color.GREEN);
			birthdaysChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			mNotificationManager.createNotificationChannel(birthdaysChannel);

			// Custom days: blue light, no vibration, hidden on a locked screen; the title comes
			// from the same customdays text the custom date notices use.
			NotificationChannel customdaysChannel = new NotificationChannel(CUSTOMDAYS_CHANNEL_ID,
					context.getString(R.string.customdays), NotificationManager.IMPORTANCE_DEFAULT);
			customdaysChannel.enableLights(true);
			customdaysChannel.enableVibration(false);
			customdaysChannel.setLightColor(Color.BLUE);
			customdaysChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
			mNotificationManager.createNotificationChannel(customdaysChannel);
		}
	}
}
