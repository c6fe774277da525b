/*
 * Reacts to a new choice in the delete-old list preference. It first clears the cached values of
 * each non-once rule that has a start date and refreshes that rule's schedule. For a non-negative
 * choice, it then asks DailyNotificationService which entries to clean. If there are any, it shows
 * a yes/no dialog whose listeners either do the cleanup or reset the setting.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.service.notification.DailyNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class NotificationCleanupPreferenceListener implements Preference.OnPreferenceChangeListener {

	final SettingsActivity activity;

	NotificationCleanupPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value arrives as a String and must parse as an integer, or Integer.valueOf
		// throws NumberFormatException. A negative value skips the cleanup check.
		Integer deleteOldIndex = Integer.valueOf((String) newValue);

		// refresh all scheduled dates
		for (Schedule cd : CalendarStore.getInstance(activity).getDates()) {
			for (Rule r : (List<Rule>) cd.rules) {
				if (!(r instanceof OnceRule) && r.getStartDate() != null) {
					// clear cached values of repeating rules
					r.clearCache();
					cd.refresh(new CalendarDate());
				}
			}
		}


		if (deleteOldIndex >= 0) {
			Queue scheduleCleanerList = new LinkedList<>();
			LinkedList cleanupList = new LinkedList<>();
			DailyNotificationService.LoadScheduleCleanerList(activity, deleteOldIndex, scheduleCleanerList, cleanupList);
			if (!scheduleCleanerList.isEmpty()) {
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity);
				confirmBuilder.setTitle(activity.getResources().getString(R.string.deleteOld));
				// Every % in the message text is replaced by the number of entries to clean, for
				// example 3. With setCancelable(false), the dialog can only be closed through one
				// of its two buttons.
				confirmBuilder.setMessage(activity.getResources().getString(R.string.deleteOldNow).replace("%", "" + scheduleCleanerList.size()))
						.setCancelable(false)
						.setPositiveButton(activity.getResources().getString(R.string.yes), new ConfirmCleanupDialogListener(this, scheduleCleanerList, cleanupList, preference))
						.setNegativeButton(activity.getResources().getString(R.string.no), new CancelCleanupDialogListener(this, preference));
				confirmBuilder.create().show();
			}
		}

		// This runs right after show(), which does not wait for an answer. The cancel listener
		// later overwrites this summary.
		activity.updateDeleteOldSummary(preference, newValue);

		return true;
	}
}
