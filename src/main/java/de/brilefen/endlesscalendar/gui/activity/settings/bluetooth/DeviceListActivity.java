/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. Paired devices are
 * listed at creation. The scan button starts discovery, and DeviceFoundReceiver adds unpaired
 * finds to a second list. Tapping a row with a valid address returns it with RESULT_OK; backing
 * out leaves RESULT_CANCELED.
 */
package de.brilefen.endlesscalendar.gui.activity.settings.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;

import java.util.Set;

public class DeviceListActivity extends AppCompatActivity {

	/**
	 * Key under which the chosen device's 17-character colon-separated address is put into the
	 * result Intent.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	BluetoothAdapter bluetoothAdapter;

	/**
	 * Holds rows for devices found by discovery, each written as name, newline, address.
	 * DeviceFoundReceiver adds to it, including a none-found row when discovery ends with it
	 * empty.
	 */
	ArrayAdapter newDevicesAdapter;

	private AdapterView.OnItemClickListener deviceClickListener = new DeviceItemClickListener(this);

	private final BroadcastReceiver discoveryReceiver = new DeviceFoundReceiver(this);

	/**
	 * Called by the scan button. Any discovery already running is cancelled first, so
	 * startDiscovery begins a fresh one. The receiver turns the progress indicator off and resets
	 * the title when discovery finishes.
	 */
	final void scanForDevices() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (AppSettings.isBlackTheme(this)) {
			setTheme(R.style.AppTheme_Dark);
		}

		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, otherwise the request fails.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bluetooth_device_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable bad) {
			toolbar.setVisibility(View.GONE);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Set result CANCELED incase the user backs out
		setResult(Activity.RESULT_CANCELED);

		// wire up scan button
		((Button) findViewById(R.id.button_scan)).setOnClickListener(new ScanButtonClickListener(this));

		// array adapters to hold devices
		ArrayAdapter pairedDevicesAdapter = new ArrayAdapter(this, R.layout.bluetooth_device_name);
		// Kept in a field because DeviceFoundReceiver appends to it. The paired adapter is only
		// filled here and stays local.
		newDevicesAdapter = new ArrayAdapter(this, R.layout.bluetooth_device_name);

		// connect adapters to views
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		// Both lists share one click listener, which cuts the address from the last 17 characters
		// of the tapped row.
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		// register the found device and discovery finished handlers
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered for both actions and tells them apart by the intent action.
		// onDestroy unregisters it once for both.
		this.registerReceiver(discoveryReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// get the local bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// if there are paired devices, add each to the pairedAdapter.
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			// With no bonded devices, a single none-paired row is shown. It has no address, so the
			// click listener ignores a tap on it.
			pairedDevicesAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter may still be null here, because onCreate assigns it only after registering
		// the receiver.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(discoveryReceiver);
	}
}
