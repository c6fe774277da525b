package de.brilefen.endlesscalendar.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import de.brilefen.endlesscalendar.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's own Bluetooth connection to one other device running the app. It listens for an
 * incoming connection (RFCOMM server socket under a fixed app UUID), connects to a chosen device,
 * and, once connected, reads incoming bytes and writes outgoing ones on background threads.
 * Everything the screen needs to know is handed to the given Handler:
 * <ul>
 * <li>what 1: state change, arg1 = new state (0 none, 1 listening, 2 connecting, 3 connected)</li>
 * <li>what 2: bytes read, obj = byte[], arg1 = number of valid bytes</li>
 * <li>what 3: bytes written, obj = byte[]</li>
 * <li>what 4: connected device name, data string "device_name"</li>
 * <li>what 5: message for the user, data int "toast" = string resource id</li>
 * </ul>
 */
public class BluetoothConnectionManager {

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Service record name and UUID under which the app listens; both sides of a transfer run the
	 * app, so the client connects to the same UUID.
	 */
	static final String SERVICE_NAME = "EndlessCalendar";
	public static final UUID APP_UUID = UUID.fromString("6a1f3e52-8c0d-4b7e-9d35-2f4c8b1e0a77");

	/**
	 * Names of the devices currently connected (at most one). Changed only on the handler's
	 * thread, in order with the messages, so the screen reading it never sees a half update.
	 */
	public static List<String> connectedDeviceNames = new ArrayList<String>();

	private final Context context;
	private final Handler handler;
	private final BluetoothAdapter adapter;

	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	private volatile int state;

	public BluetoothConnectionManager(Context context, Handler handler) {
		this.context = context == null ? null : context.getApplicationContext();
		this.handler = handler;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.state = STATE_NONE;
	}

	/**
	 * 0 none, 1 listening, 2 connecting, 3 connected.
	 */
	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	/**
	 * Starts listening for an incoming connection (state 1). Any connection attempt or connection
	 * in progress is dropped first.
	 */
	public synchronized void start() {
		cancelConnectThread();
		cancelConnectedThread();
		if (acceptThread == null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the given device (state 2); secure chooses an authenticated, encrypted link.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		if (device == null) {
			return;
		}
		if (state == STATE_CONNECTING) {
			cancelConnectThread();
		}
		cancelConnectedThread();
		connectThread = new ConnectThread(device, secure);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Takes over a freshly opened socket: stops listening and connecting, starts the read loop and
	 * reports the device name and state 3.
	 */
	synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnectThread();
		cancelConnectedThread();
		// Only one connection at a time: stop listening while connected.
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}

		final String name = deviceName(device);
		state = STATE_CONNECTED;
		connectedThread = new ConnectedThread(socket, name);
		connectedThread.start();

		// The name list changes on the handler's thread, before the name and state messages.
		handler.post(new Runnable() {
			@Override
			public void run() {
				connectedDeviceNames.remove(name);
				connectedDeviceNames.add(name);
			}
		});
		Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, name);
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	/**
	 * Stops every thread and closes every socket (state 0, no message: the screen calls this
	 * while it goes away).
	 */
	public synchronized void stop() {
		cancelConnectThread();
		cancelConnectedThread();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		state = STATE_NONE;
		connectedDeviceNames.clear();
	}

	/**
	 * Sends the bytes to the connected device; does nothing unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (state != STATE_CONNECTED || connectedThread == null) {
				return;
			}
			r = connectedThread;
		}
		r.write(out);
	}

	private void cancelConnectThread() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnectedThread() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	private void sendToast(int stringRes) {
		Message msg = handler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putInt(TOAST, stringRes);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * The connection attempt failed: tell the user and listen again.
	 */
	private void connectionFailed() {
		sendToast(R.string.not_connected);
		synchronized (this) {
			// stop() was called meanwhile: stay stopped.
			if (state == STATE_NONE) {
				return;
			}
			start();
		}
	}

	/**
	 * The connection broke off: forget the device, tell the user and listen again.
	 */
	private void connectionLost(final String name) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				connectedDeviceNames.remove(name);
			}
		});
		sendToast(R.string.title_not_connected);
		synchronized (this) {
			if (state == STATE_NONE) {
				return;
			}
			start();
		}
	}

	private static String deviceName(BluetoothDevice device) {
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException e) {
			// no permission to read the name: the address identifies the device as well
		}
		if (name == null || name.length() == 0) {
			name = device.getAddress();
		}
		return name;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Waits for one incoming connection on the app's service record.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;

		AcceptThread() {
			super("BluetoothAccept");
			BluetoothServerSocket tmp = null;
			try {
				if (adapter != null) {
					tmp = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, APP_UUID);
				}
			} catch (IOException e) {
			} catch (RuntimeException e) {
				// e.g. a SecurityException without Bluetooth permission: no listening then
			}
			serverSocket = tmp;
		}

		@Override
		public void run() {
			if (serverSocket == null) {
				return;
			}
			while (BluetoothConnectionManager.this.getState() != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					// closed by cancel() or failed: stop listening
					break;
				}
				if (socket == null) {
					continue;
				}
				synchronized (BluetoothConnectionManager.this) {
					switch (state) {
						case STATE_LISTEN:
						case STATE_CONNECTING:
							connected(socket, socket.getRemoteDevice());
							break;
						default:
							// not ready or already connected: drop the new socket
							closeQuietly(socket);
							break;
					}
				}
			}
		}

		void cancel() {
			closeQuietly(serverSocket);
		}
	}

	/**
	 * Opens an outgoing connection to one device.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket socket;
		private final BluetoothDevice device;

		ConnectThread(BluetoothDevice device, boolean secure) {
			super("BluetoothConnect");
			this.device = device;
			BluetoothSocket tmp = null;
			try {
				tmp = secure ? device.createRfcommSocketToServiceRecord(APP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(APP_UUID);
			} catch (IOException e) {
			} catch (RuntimeException e) {
				// e.g. a SecurityException without Bluetooth permission: reported as failed
			}
			socket = tmp;
		}

		@Override
		public void run() {
			if (socket == null) {
				connectionFailed();
				return;
			}
			try {
				// discovery slows a connection down
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
			} catch (SecurityException e) {
			}
			try {
				socket.connect();
			} catch (IOException e) {
				closeQuietly(socket);
				synchronized (BluetoothConnectionManager.this) {
					if (connectThread == this) {
						connectionFailed();
					}
				}
				return;
			} catch (SecurityException e) {
				closeQuietly(socket);
				connectionFailed();
				return;
			}
			synchronized (BluetoothConnectionManager.this) {
				if (connectThread != this) {
					// cancelled meanwhile
					closeQuietly(socket);
					return;
				}
				connectThread = null;
				connected(socket, device);
			}
		}

		void cancel() {
			closeQuietly(socket);
		}
	}

	/**
	 * Read loop of an open connection; writes go through write(byte[]).
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final String name;
		private final InputStream in;
		private final OutputStream out;
		private volatile boolean cancelled = false;

		ConnectedThread(BluetoothSocket socket, String name) {
			super("BluetoothConnected");
			this.socket = socket;
			this.name = name;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}
			in = tmpIn;
			out = tmpOut;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (!cancelled) {
				int bytes;
				try {
					bytes = in == null ? -1 : in.read(buffer);
				} catch (IOException e) {
					bytes = -1;
				}
				if (bytes < 0) {
					if (!cancelled) {
						connectionLost(name);
					}
					break;
				}
				if (bytes > 0) {
					// A copy, because the next read refills buffer before the handler runs.
					byte[] chunk = Arrays.copyOf(buffer, bytes);
					handler.obtainMessage(MESSAGE_READ, bytes, -1, chunk).sendToTarget();
				}
			}
		}

		void write(byte[] data) {
			if (out == null || data == null) {
				return;
			}
			try {
				out.write(data);
				out.flush();
				handler.obtainMessage(MESSAGE_WRITE, -1, -1, data).sendToTarget();
			} catch (IOException e) {
				// the read loop notices the broken connection and reports it
			}
		}

		void cancel() {
			cancelled = true;
			closeQuietly(socket);
		}
	}
}
