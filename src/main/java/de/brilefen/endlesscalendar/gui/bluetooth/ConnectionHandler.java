/*
 * Receives messages from the Bluetooth connection manager and turns them into screen output and
 * stored calendar data, acting on BluetoothFragment.instance throughout. State changes print a
 * status line. Incoming bytes are gathered in rawBuffer over several MESSAGE_READ messages until
 * the decoded text ends with "|". The text is then split into "kind~payload" records, which are
 * parsed and upserted, counted and summarised, and the store is saved and notifications
 * rescheduled. Outgoing data is only counted for a sent summary. Any exception empties the shared
 * buffers and dismisses the fragment's listener.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.bluetooth.BluetoothConnectionManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class ConnectionHandler extends Handler {
	/**
	 * Holds the decoded text of everything gathered so far; it is rebuilt on each read and
	 * replaced with an empty builder whenever rawBuffer is reset.
	 */
	StringBuilder buffer = new StringBuilder();
	/**
	 * Gathers raw bytes across MESSAGE_READ messages so that a transfer arriving in several chunks
	 * is parsed only once it is complete; it is emptied on state changes, after a full transfer
	 * and on any exception.
	 */
	private final ByteArrayOutputStream rawBuffer = new ByteArrayOutputStream();

	@Override
	public void handleMessage(Message msg) {
		synchronized (this.buffer) {
			try {
				switch (msg.what) {
				case BluetoothConnectionManager.MESSAGE_STATE_CHANGE:
					// connection state changed; reset buffer
					buffer = new StringBuilder();
					// Emptying on every state change drops a partial transfer from an earlier
					// connection, so its bytes are not joined to data from the next one.
					rawBuffer.reset();
					switch (msg.arg1) {
					case BluetoothConnectionManager.STATE_CONNECTED:
						// connectedDeviceName is the value most recently stored by the
						// MESSAGE_DEVICE_NAME case.
						BluetoothFragment.instance.printMessage(BluetoothFragment.instance.getActivity()
								.getString(R.string.title_connected_to, BluetoothFragment.instance.connectedDeviceName));
						// Clear message adapter
						BluetoothFragment.instance.messageAdapter.clear();
						break;
					case BluetoothConnectionManager.STATE_CONNECTING:
						BluetoothFragment.instance.printMessage(BluetoothFragment.instance.getString(R.string.title_connecting));
						break;
					case BluetoothConnectionManager.STATE_LISTEN:
					case BluetoothConnectionManager.STATE_NONE:
						// Listening and idle both count as not connected, and both refresh the
						// fragment's status.
						BluetoothFragment.instance.printMessage(BluetoothFragment.instance.getString(R.string.title_not_connected));
						// Report status change
						BluetoothFragment.instance.updateStatus();
						break;
					}
					break;
				case BluetoothConnectionManager.MESSAGE_READ:
					// data received
					byte[] readBuf = (byte[]) msg.obj;
					// construct a string from the valid bytes in the buffer
					rawBuffer.write(readBuf, 0, msg.arg1);
					// The whole gathered byte array is decoded each time, not just the new chunk,
					// so a character whose bytes span two chunks is decoded once it is whole.
					String readMessage = new String(rawBuffer.toByteArray());

					String readStr;
					buffer = new StringBuilder(readMessage);

					readStr = buffer.toString();
					// A transfer counts as complete only when the text ends with "|"; otherwise
					// the bytes stay in rawBuffer. For example, chunks "birthday~x|sched" and then
					// "ule~y|" are held after the first and parsed together after the second.
					if (!readStr.substring(readStr.length() - 1, readStr.length()).equals("|")) {
						// waiting for last chunk
						BluetoothFragment.instance.updateStatus();
						break;
					}

					// Holds the schedules already taken from this transfer, so a later record with
					// the same title can be flagged.
					List<Schedule> recvdSchedules = new ArrayList<Schedule>();
					int birthdays = 0;
					int customDates = 0;
					int schedules = 0;
					// split drops trailing empty pieces, and this check skips the others, such as
					// the one between "||". Records that do not split into exactly two parts on
					// "~" are ignored without being counted. So are unknown kinds.
					for (String recv : readStr.split(Pattern.quote("|"))) {
						if (recv.length() <= 0) {
							continue;
						}
						String[] data = recv.split(Pattern.quote("~"));
						if (data.length == 2) {
							if ("birthday".equals(data[0])) {
								Event e = CalendarCodec.parseBase(data[1]);
								BluetoothFragment.instance.upsertBirthday(e);
								birthdays++;
							} else if ("customdate".equals(data[0])) {
								RangeEvent rae = CalendarCodec.parseSettings(data[1]);
								BluetoothFragment.instance.upsertCustomDate(rae);
								customDates++;
							} else if ("schedule".equals(data[0])) {
								Schedule s = CalendarCodec.parseCalendar(data[1], BluetoothFragment.instance.getActivity());

								// already is true only when an earlier record in this same
								// transfer had an equal title; it is handed to upsertSchedule.
								boolean already = false;
								for (Schedule sr : recvdSchedules) {
									if (sr.title.equals(s.title)) {
										already = true;
										break;
									}
								}

								BluetoothFragment.instance.upsertSchedule(s, already);
								// The schedule is added only after its own upsert, so it is
								// compared only with earlier records, and duplicates still raise
								// the count.
								recvdSchedules.add(s);
								schedules++;
							}
						}
					}

					// A summary line is added only for kinds with a nonzero count. "%i" and "$n"
					// are literal text replacements, so "3 from $n" with device "Tab" becomes "3
					// from Tab".
					if (birthdays > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_recv_bd)
								.replace("%i", "" + birthdays).replace("$n", BluetoothFragment.instance.connectedDeviceName));
					}
					if (customDates > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_recv_cd)
								.replace("%i", "" + customDates).replace("$n", BluetoothFragment.instance.connectedDeviceName));
					}
					if (schedules > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_recv_sd)
								.replace("%i", "" + schedules).replace("$n", BluetoothFragment.instance.connectedDeviceName));
					}

					// save
					CalendarStore.getInstance(BluetoothFragment.instance.getActivity()).saveAll(BluetoothFragment.instance.getActivity());
					// schedule notifications
					ScheduleNotificationService.initService(BluetoothFragment.instance.getActivity(), new CalendarDate());

					// reset buffer
					buffer = new StringBuilder();
					// Emptying rawBuffer after a full transfer means the next chunk starts a new
					// transfer; otherwise already parsed records would be parsed and upserted
					// again.
					rawBuffer.reset();
					BluetoothFragment.instance.updateStatus();
					break;
				// Outgoing data uses the same record format, but only the kinds are counted and
				// payloads are not parsed. Each write message is counted on its own, with nothing
				// gathered across messages.
				case BluetoothConnectionManager.MESSAGE_WRITE:
					// data sent
					byte[] writeBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String writeMessage = new String(writeBuf);

					int birthdays2 = 0;
					int customDates2 = 0;
					int schedules2 = 0;
					for (String send : writeMessage.split(Pattern.quote("|"))) {
						if (send.length() <= 0) {
							continue;
						}
						String[] data = send.split(Pattern.quote("~"));
						if (data.length == 2) {
							if ("birthday".equals(data[0])) {
								birthdays2++;
							} else if ("customdate".equals(data[0])) {
								customDates2++;
							} else if ("schedule".equals(data[0])) {
								schedules2++;
							}
						}
					}

					// Sent summaries replace only "%i"; no device name is inserted.
					if (birthdays2 > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_send_bd)
								.replace("%i", "" + birthdays2));
					}
					if (customDates2 > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_send_cd)
								.replace("%i", "" + customDates2));
					}
					if (schedules2 > 0) {
						BluetoothFragment.instance.messageAdapter.add(BluetoothFragment.instance.getActivity().getResources().getString(R.string.bt_send_sd)
								.replace("%i", "" + schedules2));
					}

					break;
				// The name is stored even when the fragment has no activity; in that case only the
				// toast and the status refresh are skipped.
				case BluetoothConnectionManager.MESSAGE_DEVICE_NAME:
					// save the connected device's name
					BluetoothFragment.instance.connectedDeviceName = msg.getData().getString("device_name");
					if (null != BluetoothFragment.instance.getActivity()) {
						Toast.makeText(BluetoothFragment.instance.getActivity(), BluetoothFragment.instance.getActivity()
								.getString(R.string.title_connected_to, BluetoothFragment.instance.connectedDeviceName), Toast.LENGTH_SHORT).show();
						BluetoothFragment.instance.updateStatus();
					}
					break;
				// The bundle's "toast" entry is a string resource id, which is looked up here.
				case BluetoothConnectionManager.MESSAGE_TOAST:
					// show a toast message
					if (null != BluetoothFragment.instance.getActivity()) {
						Toast.makeText(BluetoothFragment.instance.getActivity(), BluetoothFragment.instance.getActivity().getResources().getString(msg.getData().getInt("toast")),
								Toast.LENGTH_SHORT).show();
						BluetoothFragment.instance.updateStatus();
					}
					break;
				}
			} catch (Exception ex) {
				// Any exception, including a parse failure, ends up here. The buffer is cleared
				// so the same data is not parsed again.
				buffer = new StringBuilder();
				rawBuffer.reset();
				// Dismissal happens only when a listener is set.
				if (BluetoothFragment.instance.listener != null) {
					BluetoothFragment.instance.listener.onDismiss();
				}
			}
		}
	}
}
