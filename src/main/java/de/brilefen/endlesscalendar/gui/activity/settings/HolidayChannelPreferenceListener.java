package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.Intent;
import android.preference.Preference;

import de.brilefen.endlesscalendar.service.notification.NotificationChannels;

/**
 * Opens the system settings of the holiday notification channel (API 26+, where this entry is
 * shown instead of the classic notification switches). Same intent as the editor's sound button.
 */
class HolidayChannelPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;

	HolidayChannelPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
		intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, NotificationChannels.HOLIDAYS_CHANNEL_ID);
		intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		activity.startActivity(intent);
		return true;
	}
}
