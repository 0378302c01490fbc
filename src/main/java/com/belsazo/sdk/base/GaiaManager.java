/*
 * Drives a Bluetooth GAIA link to a device: it connects, sends LED text or emoji commands, and
 * polls two ids whose replies feed listeners. startGaia connects and starts two repeating poll
 * tasks, which send only while mBtConnected is true. handleGaiaMessage sets and clears that flag
 * as CONNECTED and DISCONNECTED messages arrive, and stopGaia also clears it. Replies to the poll
 * command arrive as UNHANDLED messages and are decoded in handle_the_unhandled, which calls the
 * G-sensor, speak or record listener.
 */
package com.belsazo.sdk.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.csr.gaia.android.library.Gaia;
import com.csr.gaia.android.library.GaiaCommand;
import com.csr.gaia.android.library.GaiaLink;
import com.belsazo.sdk.bean.Bolt_gaia_t;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GaiaManager {

	private boolean mBtConnected = false;

	private String mAddress;

	/**
	 * When true, text or emoji shown on connection repeats 200 times instead of 5.
	 */
	private boolean bLedBrightForever;

	public void setAddress(String address) {
		if (address != null && !address.isEmpty()) {
			Log.d("belsazo", "GaiaManager address:" + address);
			mAddress = address;
		}
	}

	public void setLedDisplayMode(boolean flag) {
		bLedBrightForever = flag;
	}

	private OnGSensorChangeListener gSensorChangeListener;

	public interface OnGSensorChangeListener {
		public void OnGSensorChange(byte[] data);
	}

	public void setOnGSensorChangeListener(OnGSensorChangeListener listener) {
		gSensorChangeListener = listener;
	}

	private OnSpeakListener speakListener;

	public interface OnSpeakListener {
		public void OnSpeak();
	}

	public void setOnSpeakListener(OnSpeakListener listener) {
		speakListener = listener;
	}

	private OnRecordListener recordListener;

	public interface OnRecordListener {
		public void OnRecord();
	}

	public void setOnRecordListener(OnRecordListener listener) {
		recordListener = listener;
	}

	/**
	 * Shown on each CONNECTED message. An iCutomEmoji of -1 means no emoji, and an emoji takes
	 * priority over the text.
	 */
	private String sCustomText;
	private int iCutomEmoji;

	private GaiaLink gaiaLink;
	private ScheduledExecutorService executor;

	public GaiaManager(String addr, Handler handler) {
		super();

		if (gaiaLink == null) {
			gaiaLink = new GaiaLink(GaiaLink.Transport.BT_GAIA);
		}

		setAddress(addr);
		sCustomText = "";
		iCutomEmoji = -1;

		// The link reports state changes and replies to this handler; those Message objects are
		// what handleGaiaMessage decodes.
		gaiaLink.setReceiveHandler(handler);
	}

	protected boolean checkVariableOK() {
		return gaiaLink != null;
	}

	public void releaseResource() {

	}

	public boolean isBTAvaliable() {
		if (!checkVariableOK()) {
			return false;
		}

		return gaiaLink.getBluetoothAvailable();
	}

	public boolean isBTEnable() {
		if (!checkVariableOK()) {
			return false;
		}

		return gaiaLink.getBluetoothEnabled();
	}

	public void startGaia() {
		Log.d("belsazo", "GaiaManager startGaia:");

		if (!checkVariableOK()) {
			return;
		}

		if (!isBTAvaliable()) {
			return;
		}

		// Connects only when Bluetooth is on. Polling below is still scheduled and starts sending
		// once a connection is reported.
		if (isBTEnable()) {
			connectDevice();
		}

		// Polling is scheduled once per run; a new executor replaces one that stopGaia shut down.
		if (executor != null && !executor.isShutdown()) {
			return;
		}

		// Two threads run the 160 ms and 1300 ms polls, and both start with no initial delay.
		executor = Executors.newScheduledThreadPool(2);

		executor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (mBtConnected) {
					pollGattStatus(0x666);
				}
			}
		}, 0, 160, TimeUnit.MILLISECONDS);

		executor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (mBtConnected) {
					pollGattStatus(0x670);
				}
			}
		}, 0, 1300, TimeUnit.MILLISECONDS);
	}

	public void stopGaia() {
		if (executor != null && !executor.isShutdown()) {
			// Shutdown starts no further polls, and a shut-down executor lets the next startGaia
			// build a new one.
			executor.shutdown();
		}

		disconnectDevice();
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean getBtConnected() {
		return mBtConnected;
	}

	public void handleGaiaMessage(Message msg) {
		switch (GaiaLink.Message.valueOf(msg.what)) {

		case UNHANDLED:
			handle_the_unhandled(msg);
			break;
		case CONNECTED:
			mBtConnected = true;
			int iDisplayCount = 5;

			if (bLedBrightForever) {
				iDisplayCount = 200;
			}
			Log.d("belsazo", "GaiaManager connected:" + iCutomEmoji + ","
					+ sCustomText);
			// 自定义emoji
			if (iCutomEmoji != -1) {
				// 循环
				showEmoji(iCutomEmoji, 1, iDisplayCount);
			} else if (sCustomText != null && !sCustomText.isEmpty()) {
				showText(sCustomText, iDisplayCount);
			}

			try {
				// Right after connecting, command 0x6e1 is sent with no payload; it is the same
				// command the poll tasks send with an id.
				gaiaLink.sendCommand(0x000a, 0x6e1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case ERROR:
			Log.d("belsazo", "GaiaManager error");
			break;
		case DEBUG:
			Log.d("belsazo", "GaiaManager debug");
			break;
		case DISCONNECTED:
			mBtConnected = false;
			Log.d("belsazo", "GaiaManager disconnected");
			break;
		case STREAM:
			Log.d("belsazo", "GaiaManager stream");
			break;
		default:
			break;
		}
	}

	public void setCustomTextOrEmoji(String text, int emoji) {
		sCustomText = text;
		iCutomEmoji = emoji;
	}

	/**
	 * Byte-payload sender used by the display methods. It drops the command while not connected,
	 * whereas the int overload below only checks that the link exists.
	 */
	private void sendCsrCommand(int command, byte[] data) {
		if (data == null) {
			return;
		}

		if (!mBtConnected) {
			return;
		}

		try {
			gaiaLink.sendCommand(0x000a, command, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showText(String text, int count) {
		if (text != null) {
			Log.d("belsazo", "GaiaManager showText:" + text);
			Bolt_gaia_t data = new Bolt_gaia_t();
			data.cmd = 5;// 显示LED文本
			data.data = text.getBytes();
			// The cast keeps the low eight bits, so a count of 200 is sent as byte 0xC8 and counts
			// above 255 wrap.
			data.anim_count = (byte) count;
			sendCsrCommand(0x6e0, data.toBytes());
		}
	}

	public void showEmoji(int id, int flag, int count) {
		// 显示Emoji	
		Log.d("belsazo", "GaiaManager showEmoji:" + id);
		Bolt_gaia_t data = new Bolt_gaia_t();
		data.cmd = 9;
		data.color_format = 2;
		data.data[0] = (byte) id;
		data.flag = (byte) flag;
		data.anim_count = (byte) count;
		sendCsrCommand(0x6e0, data.toBytes());
	}

	private void connectDevice() {
		if (!checkVariableOK()) {
			return;
		}

		Log.d("belsazo", "gaia connectDevice");

		try {
			gaiaLink.connect(mAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void disconnectDevice() {
		// 断开蓝牙设备
		if (!checkVariableOK()) {
			return;
		}

		Log.d("belsazo", "gaia disconnectDevice");

		try {
			gaiaLink.disconnect();
			Log.d("belsazo", "gaia disconnected");
			mBtConnected = false;
		} catch (IOException e) {
		}
	}

	private void pollGattStatus(int gatt_char) {
		// The id is sent low byte first across two ints, followed by two zero ints; 0x666 gives
		// {0x66, 0x06, 0, 0}.
		int data[] = new int[4];

		data[0] = gatt_char & 0x00ff;
		data[1] = (gatt_char >> 8) & 0x00ff;
		data[2] = 0x0000;
		data[3] = 0x0000;

		// Because data is an int[], this resolves to the int varargs overload, which does not
		// check mBtConnected; the poll tasks check the flag themselves.
		sendCsrCommand(0x6e1, data);
	}

	private void sendCsrCommand(int command, int... data) {
		if (!checkVariableOK()) {
			return;
		}

		try {
			gaiaLink.sendCommand(0x000a, command, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reused for every G-sensor reply, so the listener receives the same array each time and the
	 * next reply overwrites it; copy it to keep it.
	 */
	byte[] data = new byte[15];// latest G-sensor bytes read from the device

	private void handle_the_unhandled(Message msg) {
		GaiaCommand command = (GaiaCommand) msg.obj;

		if (command != null && command.isAcknowledgement()
				&& command.getStatus() == Gaia.Status.SUCCESS) {
			switch (command.getCommand()) {
			case 0x6e1:
				int gatt_id, gatt_data;

				// Bytes 1 and 2 give the polled id low byte first, so 0x66 and 0x06 give 0x0666,
				// matching pollGattStatus. Bytes 3 and 4 give the value in the same way.
				gatt_id = command.getByte(1);
				gatt_id = gatt_id | command.getByte(2) << 8;
				gatt_data = command.getByte(3);
				gatt_data = gatt_data | command.getByte(4) << 8;

				switch (gatt_id) {

				case 0x0666:
					if (data != null) {
						for (int i = 0; i < data.length; i++) {
							// Fills all 15 bytes from reply bytes 3 to 17.
							data[i] = command.getByte(i + 3);
						}
						if (gSensorChangeListener != null)
							gSensorChangeListener.OnGSensorChange(data);
					}

					break;
				case 0x0670:
					switch (gatt_data) {
					case 0x05:
						// 语音
						if (speakListener != null)
							speakListener.OnSpeak();
						break;
					case 0x06:
						// 照片
						if (recordListener != null)
							recordListener.OnRecord();
						break;
					}
					break;
				}
				break;

			default:
				break;
			}
		}
	}

}
