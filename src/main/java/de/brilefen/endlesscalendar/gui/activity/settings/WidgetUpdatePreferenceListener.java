/*
 * On any change to its preference, redraws all widgets through WidgetUpdater. It then refreshes
 * the months summary of the preference stored at construction and accepts the new value.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.preference.Preference;

import de.brilefen.endlesscalendar.service.widget.WidgetUpdater;

class WidgetUpdatePreferenceListener implements Preference.OnPreferenceChangeListener {

	final SettingsActivity activity;

	final Preference preference;

	WidgetUpdatePreferenceListener(SettingsActivity ac, Preference preference) {
		activity = ac;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WidgetUpdater.updateAll(activity);
		activity.updateWidgetMonthsSummary(this.preference, newValue);
		return true;
	}
}
