/*
 * Starts Bluetooth discovery through DeviceListActivity.scanForDevices, then hides the tapped scan
 * button.
 */
package de.brilefen.endlesscalendar.gui.activity.settings.bluetooth;

import android.view.View;

class ScanButtonClickListener implements View.OnClickListener {

	final DeviceListActivity activity;

	ScanButtonClickListener(DeviceListActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.scanForDevices();
		v.setVisibility(View.GONE);
	}
}
