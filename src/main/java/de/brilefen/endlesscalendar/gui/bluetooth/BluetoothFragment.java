/*
 * Runs the Bluetooth exchange screen. It checks that an adapter exists and is enabled, then
 * creates a BluetoothConnectionManager tied to one static handler, and shows this device's name,
 * its address and the connected peers. The three export listeners build tagged messages and call
 * sendMessage, which writes only while the manager reports STATE_CONNECTED. The upsert methods
 * merge entries into CalendarStore: birthdays by title, custom dates by title plus a date
 * collision, and schedules by title plus each rule's next occurrence. Request codes 1 and 2 return
 * a chosen device for a secure or insecure connection, and 3 returns from the enable prompt.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.DeviceListActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.util.bluetooth.BluetoothConnectionManager;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;

public class BluetoothFragment extends CallbackFragment {
	private TextView thisDeviceText, connectedDevicesText, syncNoteText;
	private LinearLayout exchangeLayout;

	/**
	 * Created in setupConnection and bound to the list view with id in. It is package-visible, so
	 * other classes in this package can reach it.
	 */
	ArrayAdapter messageAdapter;

	private ListView deviceList;
	private Button sendBirthdayButton, sendCustomButton, sendScheduleButton;

	/**
	 * Shared by all fragment instances. onCreate fills it only while it is still null, and it
	 * stays null on a device without Bluetooth.
	 */
	private static BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Built once by createHandler and reused by every later connection manager.
	 */
	private static Handler handler = null;
	private BluetoothConnectionManager connection = null;
	/**
	 * The fragment passed to the most recent createHandler call. It is reassigned each time, while
	 * the handler itself is kept.
	 */
	static BluetoothFragment instance;

	String pendingMessage = null;

	/**
	 * Name of the device at the other end, set from the manager's device-name message (what 4) and
	 * shown in the connection status and the received-data log.
	 */
	String connectedDeviceName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bluetooth, container, false);
	}

	/**
	 * Created empty in setupConnection and cleared after each write in sendMessage.
	 */
	private StringBuffer outgoingBuffer;

	void checkActivity(int requestCode) {
		if (getActivity() == null) {
		}
	}

	/**
	 * Reads the address DeviceListActivity put in the result extras and asks the manager to
	 * connect. It needs both bluetoothAdapter and connection to be set, and secure is passed
	 * straight to connect.
	 */
	private void connectDevice(Intent data, boolean secure) {
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		this.connection.connect(device, secure);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Code 1 comes from DeviceListClickListener and connects securely, and code 2 connects
			// insecurely. Code 3 answers the enable prompt from onStart: approval sets up the
			// connection, and refusal shows a toast and finishes the activity.
			switch (requestCode) {
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					connectDevice(data, false);
					return;
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					connectDevice(data, true);
					return;
				}
				break;
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					setupConnection();
					return;
				}
				else {
					Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) { }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only looks up the views here. The send buttons get their listeners later in
		// setupConnection, once Bluetooth is enabled, but the scan button works at once.
		this.deviceList = (ListView) view.findViewById(R.id.in);
		this.sendBirthdayButton = (Button) view.findViewById(R.id.button_send_birthday);
		this.sendCustomButton = (Button) view.findViewById(R.id.button_send_custom);
		this.sendScheduleButton = (Button) view.findViewById(R.id.button_send_schedule);
		this.thisDeviceText = (TextView) view.findViewById(R.id.thisdevice);
		this.connectedDevicesText = (TextView) view.findViewById(R.id.connecteddevices);
		this.exchangeLayout = (LinearLayout) view.findViewById(R.id.exchange);
		this.syncNoteText = (TextView) view.findViewById(R.id.syncnote);
		Button scan = (Button) view.findViewById(R.id.connect);
		scan.setOnClickListener(new DeviceListClickListener(this));
	}

	/**
	 * Replaces the first stored custom date with the same title that collides with newDate, or
	 * appends newDate when none does.
	 */
	void upsertCustomDate(RangeEvent newDate) {
		RangeEvent oldDate = null;
		for (RangeEvent currDate : CalendarStore.getInstance(this.activity).getCustomDates()) {
			if (!currDate.title.equals(newDate.title))
				continue;
			// For a range, a collision is an equal birth date, an equal end date, or either date
			// reporting isActiveOn for the other's birth or end date. A non-range newDate collides
			// only on an equal birth date.
			if (newDate.isRange) {
				if ((currDate.birthYear == newDate.birthYear && currDate.birthMonth == newDate.birthMonth && currDate.birthDay == newDate.birthDay) ||
					(currDate.endYear == newDate.endYear && currDate.endMonth == newDate.endMonth && currDate.endDay == newDate.endDay) ||
					newDate.isActiveOn(currDate.birthYear, currDate.birthMonth, currDate.birthDay) ||
					newDate.isActiveOn(currDate.endYear, currDate.endMonth, currDate.endDay) ||
					currDate.isActiveOn(newDate.birthYear, newDate.birthMonth, newDate.birthDay) ||
					currDate.isActiveOn(newDate.endYear, newDate.endMonth, newDate.endDay))
				oldDate = currDate; }
			else
				if (currDate.birthYear == newDate.birthYear && currDate.birthMonth == newDate.birthMonth && currDate.birthDay == newDate.birthDay)
					oldDate = currDate;
			// Stops at the first collision, so later entries that also collide stay unchanged.
			if (oldDate != null)
				break; }
		if (oldDate != null)
            CalendarStore.getInstance(this.activity).getCustomDates().set(CalendarStore.getInstance(this.activity).getCustomDates().indexOf(oldDate), newDate);
		else
            CalendarStore.getInstance(this.activity).getCustomDates().add(newDate);
	}

	/**
	 * Birthdays match by title alone. A replaced entry keeps the contactId of the stored one, and a
	 * new entry starts with a null contactId.
	 */
	void upsertBirthday(Event newDate) {
		Event oldDate = null;
		// Only the first stored birthday with this title is replaced. Later ones with the same
		// title stay.
		for (Event currDate : CalendarStore.getInstance(this.activity).getBirthdays()) {
			if (currDate.title.equals(newDate.title)) {
				oldDate = currDate;
				break; } }
		if (oldDate != null) {
			newDate.contactId = oldDate.contactId;
            CalendarStore.getInstance(this.activity).getBirthdays().set(CalendarStore.getInstance(this.activity).getBirthdays().indexOf(oldDate), newDate); }
		else {
			newDate.contactId = null;
            CalendarStore.getInstance(this.activity).getBirthdays().add(newDate); }
	}

	/**
	 * Merges a schedule rule by rule and returns at once for null or rule-less input. For each
	 * rule it either updates a matched rule inside a stored schedule, replaces a stored schedule
	 * that matched by title alone, or saves the rule as a new schedule.
	 */
	void upsertSchedule(Schedule newDate, boolean onlyExisting) {
		if (newDate == null || newDate.rules.size() == 0)
			return;
		ScheduleNotificationService.RescueExpiredSchedules(getActivity(), new CalendarDate());
		int existingCount = 0;
		if (!onlyExisting)
			for (Schedule currDate : CalendarStore.getInstance(this.activity).getDates())
				if (currDate != null && currDate.title.equals(newDate.title))
					existingCount++;
		for (Rule newRule : newDate.rules) {
			Schedule oldDate = null;
			Rule oldRule = null;
			for (Schedule currDate : CalendarStore.getInstance(this.activity).getDates()) {
				if (currDate == null || !currDate.title.equals(newDate.title))
					continue;
				// When onlyExisting is true, existingCount is never counted and stays 0, so this
				// shortcut needs onlyExisting to be false. It then matches a stored schedule by
				// title alone when both sides hold one OnceRule each, and that leads to replacing
				// the whole schedule.
				if ((!onlyExisting || existingCount == 1) && newDate.rules.size() == 1 && currDate.rules.size() == 1 && currDate.rules.get(0).getClass() == OnceRule.class && newDate.rules.get(0).getClass() == OnceRule.class) {
					oldDate = currDate;
					break; }
				// The new rule's next occurrence from today decides the match. If it has none, the
				// whole merge returns here and later rules are left unprocessed.
				CalendarDate newRuleOcc = newRule.nextDate(this.activity, new CalendarDate(), newDate.skipHolidays);
				if (newRuleOcc == null)
					return;
				// A stored rule matches when its next occurrence from today, computed with the
				// stored schedule's skipHolidays, equals the new one. For example, a weekly and a
				// one-off rule that both next fall on the same coming date match.
				for (Rule currRule : currDate.rules) {
					CalendarDate currRuleOcc = currRule.nextDate(this.activity, new CalendarDate(), currDate.skipHolidays);
					if (currRuleOcc != null && newRuleOcc.equals(currRuleOcc)) {
						oldDate = currDate;
						oldRule = currRule;
						break; } }
				if (oldDate != null)
					break; }
			// Matched rule: copy the settings onto the stored schedule, add only attendees whose
			// name it lacks, then swap the rule in at its old index.
			if (oldDate != null && oldRule != null) {
				int oldDateIndex = CalendarStore.getInstance(this.activity).getDates().indexOf(oldDate);
				int oldRuleIndex = CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).rules.indexOf(oldRule);
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).visible = newDate.visible;
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).skipHolidays = newDate.skipHolidays;
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).iconIndex = newDate.iconIndex;
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).colorIndex = newDate.colorIndex;
				// add new attendees (contact ids are device-local, so added ones lose theirs)
				for (Attendee newException : newDate.attendees) {
					boolean exists = false;
					for (Attendee oldException : CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).attendees)
						if (newException.name.equals(oldException.name))
							exists = true;
					if (!exists) {
						newException.contactId = null;
						CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).attendees.add(newException); } }
				// replace the matching rule of the old date
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).rules.set(oldRuleIndex, newRule);
				// Runs after the rule swap, so the stored schedule's cache is reset once its rules
				// have changed.
				CalendarStore.getInstance(this.activity).getDates().get(oldDateIndex).invalidateCache(); }
			else if (oldDate != null && oldRule == null) {
				// replace old date, keeping its uris and attendee contact ids
				newDate.soundUri = oldDate.soundUri;
				newDate.ringtoneUri = oldDate.ringtoneUri;
				// Every contact id is cleared first. Only an attendee whose name matches an old one
				// gets that old contact id back.
				for (Attendee newException : newDate.attendees) {
					newException.contactId = null;
					for (Attendee oldException : oldDate.attendees)
						if (newException.name.equals(oldException.name)) {
							newException.contactId = oldException.contactId;
							break; } }
				int oldDateIndex = CalendarStore.getInstance(this.activity).getDates().indexOf(oldDate);
                // setDate puts newDate at the old schedule's index, so its position in the store
                // list is kept.
                CalendarStore.getInstance(this.activity).setDate(oldDateIndex, newDate);
				newDate.invalidateCache(); }
			else {
				// add as new date
				for (Attendee exception : newDate.attendees)
					exception.contactId = null;
				// copyForRule gets this rule's index, so each unmatched rule is saved by its own
				// addAndSaveDate call. A schedule with two unmatched rules leads to two calls.
				int newRuleIndex = newDate.rules.indexOf(newRule);
                CalendarStore.getInstance(this.activity).addAndSaveDate(this.activity, newDate.copyForRule(this.activity, newRuleIndex)); } } }

	/**
	 * Shows a connection status line as the subtitle of the hosting activity's toolbar.
	 */
	void printMessage(CharSequence message) {
		// A detached fragment, a host that is not an AppCompatActivity, or a missing action bar
		// means no status is shown.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null)
				actionBar.setSubtitle(message);
		}
	}

	/**
	 * Needs setupConnection to have run, since it reads connection and outgoingBuffer.
	 */
	void sendMessage(String message) {
		// state 3: connected
		if (this.connection.getState() != BluetoothConnectionManager.STATE_CONNECTED) {
			Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
			return; }
		// An empty message, as an export of an empty list produces, is dropped silently even when
		// connected.
		if (message.length() > 0) {
			// getBytes() encodes with the platform default charset.
			byte[] send = message.getBytes();
			this.connection.write(send);
			this.outgoingBuffer.setLength(0); }
	}

	/**
	 * Runs once Bluetooth is enabled, from onStart or from the code-3 result. The manager is
	 * created before updateStatus, because updateStatus reads its state.
	 */
	private void setupConnection() {
		this.messageAdapter = new ArrayAdapter(this.getActivity(), R.layout.bluetooth_message);
		this.deviceList.setAdapter(this.messageAdapter);
		this.sendBirthdayButton.setOnClickListener(new BirthdayExportClickListener(this));
		this.sendCustomButton.setOnClickListener(new CustomDateExportClickListener(this));
		this.sendScheduleButton.setOnClickListener(new ScheduleExportClickListener(this));
		this.connection = new BluetoothConnectionManager(this.getActivity(), createHandler(this));
		this.outgoingBuffer = new StringBuffer("");
		// Clears the static peer list, so the status starts as not connected.
		BluetoothConnectionManager.connectedDeviceNames.clear();
		updateStatus();
	}

	private void requestDiscoverable() {
		// Prompts only when the adapter is not already connectable and discoverable. The request
		// asks for 300 seconds of visibility.
		if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent); }
	}

	/**
	 * Fills the status views from the shared adapter and
	 * BluetoothConnectionManager.connectedDeviceNames.
	 */
	final void updateStatus() {
		try {
			this.thisDeviceText.setText(bluetoothAdapter.getName() + "\n" + bluetoothAdapter.getAddress() + "\n(" + ((BluetoothConnectionManager.connectedDeviceNames.size() > 0) ? this.getResources().getString(R.string.bt_connected_and_ready) : this.getResources().getString(R.string.title_not_connected)) + ")");
			StringBuilder sb = new StringBuilder();
			// Joins the names with newlines but no trailing one, so names A and B give A, a
			// newline, then B.
			for (int i = 0; i < BluetoothConnectionManager.connectedDeviceNames.size(); i++) {
				sb.append(BluetoothConnectionManager.connectedDeviceNames.get(i));
				if (i + 1 < BluetoothConnectionManager.connectedDeviceNames.size())
					sb.append("\n");
			}
			this.connectedDevicesText.setText(sb.toString());
			// The exchange panel is hidden only when the manager is not connected and no names are
			// listed. The sync note is hidden only when the manager is connected with no names
			// listed.
			this.exchangeLayout.setVisibility((this.connection.getState() != BluetoothConnectionManager.STATE_CONNECTED && BluetoothConnectionManager.connectedDeviceNames.size() <= 0) ? View.GONE : View.VISIBLE);
			this.syncNoteText.setVisibility((this.connection.getState() == BluetoothConnectionManager.STATE_CONNECTED && BluetoothConnectionManager.connectedDeviceNames.size() <= 0) ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
				// Any exception here, for instance from a call before the views or connection
				// exist, ends in the CallbackFragment listener's onDismiss, if one is set.
				if (listener != null)
					listener.onDismiss();
		}
	}

	/**
	 * Sets instance on every call but builds ConnectionHandler only the first time. Every manager
	 * therefore shares one handler, and instance points at the fragment set up last.
	 */
	private static Handler createHandler(BluetoothFragment fragment) {
		instance = fragment;
		if (handler == null)
			handler = new ConnectionHandler();
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// A device without Bluetooth leaves the adapter null, gets a long toast, and has its
		// activity finished.
		if (bluetoothAdapter == null)
	        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (bluetoothAdapter == null) {
	    	FragmentActivity activity = this.getActivity();
	        Toast.makeText(activity, this.getResources().getString(R.string.bt_not_supported), Toast.LENGTH_LONG).show();
	        activity.finish();
	        return; }
	}

	@Override
	public void onStart() {
		super.onStart();
		// If Bluetooth is off, this asks the user to enable it with request code 3. Otherwise it
		// builds the connection on the first start and only refreshes the status on later starts.
		if (bluetoothAdapter == null)
			return;
	    if (!bluetoothAdapter.isEnabled()) {
	        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        this.startActivityForResult(enableIntent, 3); }
	    else if (this.connection == null)
	        setupConnection();
		else
			updateStatus();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bluetooth_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.discoverable:
			requestDiscoverable();
			return true;
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The manager exists only if setupConnection ran, so it is stopped only in that case.
		if (this.connection != null)
			this.connection.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the manager only when it sits in STATE_NONE. A manager in any other state is
		// left as it is.
		if (this.connection != null)
			if (this.connection.getState() == BluetoothConnectionManager.STATE_NONE)
				this.connection.start();
	}
}
