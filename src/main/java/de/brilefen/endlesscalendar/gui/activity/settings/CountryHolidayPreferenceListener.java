/*
 * Opens CountryHolidayChooserActivity when its preference is tapped.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.Intent;
import android.preference.Preference;

class CountryHolidayPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;

	CountryHolidayPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(activity, CountryHolidayChooserActivity.class);
        activity.startActivity(i);
		// Returning true tells the preference framework that the click was consumed.
		return true;
	}
}
