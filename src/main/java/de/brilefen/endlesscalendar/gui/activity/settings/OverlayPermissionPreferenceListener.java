/*
 * When the switch is turned on, on API 23 or later, and the app may not yet draw over other apps,
 * it opens the system overlay-permission screen for this package. The change is accepted in every
 * case.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;

class OverlayPermissionPreferenceListener implements Preference.OnPreferenceChangeListener {

	final SettingsActivity activity;

	OverlayPermissionPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean val = (Boolean) newValue;

		if (val) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(activity)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + activity.getPackageName()));
					activity.startActivityForResult(intent, 0);
				}
			}
		}

		return true;
	}
}
