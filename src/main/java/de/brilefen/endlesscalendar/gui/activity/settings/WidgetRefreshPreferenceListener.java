/*
 * On any change to its preference, redraws all widgets through WidgetUpdater. It then updates the
 * days summary of the preference given at construction, not the one the callback receives, and
 * accepts the value.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.preference.Preference;

import de.brilefen.endlesscalendar.service.widget.WidgetUpdater;

class WidgetRefreshPreferenceListener implements android.preference.Preference.OnPreferenceChangeListener {

	final SettingsActivity activity;

	final Preference preference;

	WidgetRefreshPreferenceListener(SettingsActivity ac, Preference preference) {
		activity = ac;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
		WidgetUpdater.updateAll(activity);
		activity.updateWidgetDaysSummary(this.preference, newValue);
		return true;
	}

}
