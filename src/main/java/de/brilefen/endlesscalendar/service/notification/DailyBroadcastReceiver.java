/*
 * Receives the daily alarm set by DailyNotificationService.initService and passes its intent on to
 * that service's job queue.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DailyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DailyNotificationService.enqueueWork(context, intent);
	}
}
