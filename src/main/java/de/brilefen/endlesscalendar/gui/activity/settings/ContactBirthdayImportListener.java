/*
 * Handles the settings click that imports birthdays from contacts once the contacts permission is
 * held. If checkContactsPermission has to request it, this click loads nothing, and the click is
 * always reported as handled.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.preference.Preference;

import de.brilefen.endlesscalendar.gui.events.BirthdayListFragment;

class ContactBirthdayImportListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity;

	ContactBirthdayImportListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (settingsActivity.checkContactsPermission())
			BirthdayListFragment.loadContactBirthdays(settingsActivity);
		return true;
	}
}
