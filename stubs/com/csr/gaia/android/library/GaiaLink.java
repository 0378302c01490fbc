// Stand-in for CSR's com.csr.gaia.android.library.GaiaLink (CSR GAIA Android library), together with the
// headset at its other end. No Bluetooth socket is opened: connect() succeeds when the device's
// BluetoothAdapter is present and enabled, and every command sent while connected is recorded in
// sentCommands and answered with a SUCCESS acknowledgement. Events go to the receive handler as
// msg.what = Message.ordinal(), msg.obj = the GaiaCommand for UNHANDLED (packets the library leaves to
// the app, such as acknowledgements).
//
// The headset's answers: command 0x6e1 (read a value) with payload {id low, id high, ...} is answered
// with {SUCCESS, id low, id high, 15 value bytes}, the value bytes being those given to
// setDeviceValue(id, ...) (zeros if none); every other command is answered with {SUCCESS}.
package com.csr.gaia.android.library;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaiaLink {

	public enum Transport {
		BT_GAIA
	}

	public enum Message {
		UNHANDLED, CONNECTED, DISCONNECTED, ERROR, DEBUG, STREAM;

		public static Message valueOf(int what) {
			return values()[what];
		}
	}

	private static final int COMMAND_READ_VALUE = 0x6e1;
	private static final int VALUE_LENGTH = 15;

	/** Every command sent on any link, oldest first. */
	public static final List<GaiaCommand> sentCommands = Collections.synchronizedList(new ArrayList<GaiaCommand>());

	private static final Map<Integer, byte[]> sDeviceValues = new HashMap<Integer, byte[]>();

	/** Sets what the headset answers when value {@code id} is read (command 0x6e1). */
	public static void setDeviceValue(int id, byte[] value) {
		synchronized (sDeviceValues) {
			sDeviceValues.put(id, value);
		}
	}

	private Handler mReceiveHandler;
	private volatile boolean bConnected = false;
	private String mAddress;

	public GaiaLink(Transport transport) {
	}

	public void setReceiveHandler(Handler handler) {
		mReceiveHandler = handler;
	}

	public boolean getBluetoothAvailable() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean getBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void connect(String address) throws IOException {
		if (!getBluetoothEnabled()) {
			send(Message.ERROR, "Bluetooth is off");
			return;
		}
		mAddress = address;
		bConnected = true;
		send(Message.CONNECTED, address);
	}

	public void disconnect() throws IOException {
		if (bConnected) {
			bConnected = false;
			send(Message.DISCONNECTED, mAddress);
		}
	}

	public void sendCommand(int vendorId, int commandId, byte[] payload) throws IOException {
		if (!bConnected) throw new IOException("GAIA link not connected");
		GaiaCommand command = new GaiaCommand(commandId, false, payload);
		sentCommands.add(command);
		send(Message.UNHANDLED, new GaiaCommand(commandId, true, answer(commandId, command.getPayload())));
	}

	/** Each int is sent as one byte. */
	public void sendCommand(int vendorId, int commandId, int... payload) throws IOException {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		sendCommand(vendorId, commandId, bytes);
	}

	private byte[] answer(int commandId, byte[] request) {
		if (commandId != COMMAND_READ_VALUE) {
			return new byte[] { (byte) Gaia.Status.SUCCESS.ordinal() };
		}
		int lo = request.length > 0 ? request[0] & 0xff : 0;
		int hi = request.length > 1 ? request[1] & 0xff : 0;
		byte[] value;
		synchronized (sDeviceValues) {
			value = sDeviceValues.get(lo | hi << 8);
		}
		byte[] reply = new byte[3 + VALUE_LENGTH];
		reply[0] = (byte) Gaia.Status.SUCCESS.ordinal();
		reply[1] = (byte) lo;
		reply[2] = (byte) hi;
		if (value != null) {
			System.arraycopy(value, 0, reply, 3, Math.min(value.length, VALUE_LENGTH));
		}
		return reply;
	}

	private void send(Message message, Object obj) {
		Handler handler = mReceiveHandler;
		if (handler != null) {
			handler.obtainMessage(message.ordinal(), obj).sendToTarget();
		}
	}
}
