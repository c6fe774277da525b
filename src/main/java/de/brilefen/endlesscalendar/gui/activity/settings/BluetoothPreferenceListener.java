/*
 * Opens the Bluetooth screen when its preference is tapped. It starts BluetoothActivity from the
 * settings activity it was given and returns true, so the click counts as handled.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.Intent;
import android.preference.Preference;

import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.BluetoothActivity;

class BluetoothPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;

	BluetoothPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, BluetoothActivity.class));
		return true;
	}
}
