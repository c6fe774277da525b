package de.brilefen.endlesscalendar.gui.activity.settings.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import de.brilefen.endlesscalendar.R;

/**
 * Handles ACTION_FOUND and ACTION_DISCOVERY_FINISHED, appending at most one row to
 * newDevicesAdapter per broadcast.
 */
class DeviceFoundReceiver extends BroadcastReceiver {

	final DeviceListActivity activity;

	DeviceFoundReceiver(DeviceListActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		String str;
		ArrayAdapter adapter;

		// when discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// if it's already paired, skip it, because it's been listed already
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				// add the name and address to an array adapter to show in a ListView
				str = device.getName() + "\n" + device.getAddress();
			} else {
				return;
			}
			adapter = activity.newDevicesAdapter;

			// when discovery is finished, change the Activity title
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.setTitle(R.string.select_device);
			// The none-found row is added only to an empty list, so it never sits beside real
			// devices.
			if (activity.newDevicesAdapter.getCount() == 0) {
				str = activity.getResources().getText(R.string.none_found).toString();
				adapter = activity.newDevicesAdapter;
			} else {
				return;
			}

		} else {
			return;
		}

		// Every branch reaching here has set both str and adapter; the others return early.
		adapter.add(str);
	}

}
