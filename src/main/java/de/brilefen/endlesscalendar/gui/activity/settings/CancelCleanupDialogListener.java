/*
 * Handles the refusal of the old-entry cleanup dialog. It closes the dialog, stores -1 as the
 * delete-old setting and moves the list preference back to its first entry.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;

import de.brilefen.endlesscalendar.settings.AppSettings;

class CancelCleanupDialogListener implements DialogInterface.OnClickListener {

	final NotificationCleanupPreferenceListener parent;

	final Preference preference;

	CancelCleanupDialogListener(NotificationCleanupPreferenceListener parent, Preference preference) {
		this.parent = parent;
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		AppSettings.setDeleteOld(parent.activity, -1);
		((ListPreference) preference).setValueIndex(0);
		// The summary is read back from AppSettings after the write, so it shows the stored -1 and
		// not the value that was picked.
		parent.activity.updateDeleteOldSummary(preference, AppSettings.getDeleteOld(parent.activity));
	}
}
