/*
 * Hands each received broadcast, with its intent, to ScheduleNotificationService.enqueueWork so
 * the work runs in a job service.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ScheduleNotificationService.enqueueWork(context, intent);
	}
}
