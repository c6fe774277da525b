/*
 * Handles the confirmation of the cleanup dialog. It closes the dialog, passes both queues
 * prepared by NotificationCleanupPreferenceListener to DailyNotificationService.CleanScheduleList,
 * and refreshes the delete-old summary from the stored setting.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import de.brilefen.endlesscalendar.service.notification.DailyNotificationService;
import de.brilefen.endlesscalendar.settings.AppSettings;

import java.util.Queue;

class ConfirmCleanupDialogListener implements DialogInterface.OnClickListener {

	final NotificationCleanupPreferenceListener parent;

	/**
	 * These are the entries that LoadScheduleCleanerList put in the first queue. Their count was
	 * shown in the dialog message.
	 */
	final Queue entries;

	final Queue cleanupList;

	final Preference preference;

	ConfirmCleanupDialogListener(NotificationCleanupPreferenceListener parent, Queue entries, Queue cleanupList, Preference preference) {
		this.parent = parent;
		this.entries = entries;
		this.cleanupList = cleanupList;
		this.preference = preference;
    }

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		DailyNotificationService.CleanScheduleList(parent.activity, entries, cleanupList);
		parent.activity.updateDeleteOldSummary(preference, AppSettings.getDeleteOld(parent.activity));
	}
}
