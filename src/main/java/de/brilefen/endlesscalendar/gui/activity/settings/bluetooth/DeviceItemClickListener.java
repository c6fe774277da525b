package de.brilefen.endlesscalendar.gui.activity.settings.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	final DeviceListActivity activity;

	DeviceItemClickListener(DeviceListActivity a) {
		activity = a;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int arg2, long arg3) {
		// cancel discovery
		activity.bluetoothAdapter.cancelDiscovery();

		// get the device MAC address, which is the last 17 chars in the View
		String info = ((TextView) v).getText().toString();
		// A colon-separated MAC address is 17 characters: six two-digit hex pairs plus five
		// colons.
		// The placeholder rows (none_paired, none_found) carry no address: a tap on them is
		// ignored instead of cutting a short text.
		if (info.length() < 17) {
			return;
		}
		String address = info.substring(info.length() - 17);
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return;
		}

		// create the result Intent and include the MAC address
		Intent intent = new Intent();
		// The caller reads the address back under EXTRA_DEVICE_ADDRESS when the result is
		// RESULT_OK.
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

		// set result and finish this Activity
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
