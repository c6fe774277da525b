/*
 * Opens DeviceListActivity for a device pick when the scan button is clicked. Request code 1 makes
 * BluetoothFragment.onActivityResult connect to the chosen address securely.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.DeviceListActivity;

class DeviceListClickListener implements View.OnClickListener {

	final BluetoothFragment fragment;
	
	DeviceListClickListener(BluetoothFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.fragment.getActivity(), DeviceListActivity.class);
		this.fragment.startActivityForResult(intent, 1);
	}

}
