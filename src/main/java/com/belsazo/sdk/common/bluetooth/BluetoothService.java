/*
 * Runs as a bound and started Android service that connects to one Bluetooth device over two
 * channels: an A2DP audio link and a GAIA command link through GaiaLink. Connect requests first
 * look at connected and paired devices. Failing that, they start discovery and record in a
 * WaitConnectDevice which links to open once a device with the wanted name or address is found.
 * Status changes become Messages on MyHandler, which updates gaiaState or a2dpState and calls the
 * weakly held BtStatusListener callbacks. GaiaLink messages share that handler and reach
 * handleGaiaMessage through its default branch. Clients bind through LocalBinder to register
 * listeners, read status and send showText or showEmoji commands over an open GAIA link.
 */
package com.belsazo.sdk.common.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.csr.gaia.android.library.GaiaLink;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.WeakHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds one adapter, one GaiaLink and one pending-connect record for its lifetime; onDestroy
 * closes both links, stops discovery and turns the adapter off.
 */
public class BluetoothService extends Service {

	public static final String NAME = BluetoothService.class.getName();
	
	/**
	 * Intent extras read by onStartCommand; the address is used instead of the name only when it
	 * has exactly 17 characters.
	 */
	public static final String EXTRA_BT_NAME_FILTER = "extra_bt_name";
	public static final String EXTRA_BT_ADDRESS = "extra_bt_address";
	
	/**
	 * COMMAND_KEY names the extra holding one of the four command strings below; any other value
	 * is ignored.
	 */
	public static final String COMMAND_KEY = "command_key";
	public static final String COMMAND_A2DP_CONNECT = "command_a2dp_connect";
	public static final String COMMAND_GAIA_CONNECT = "command_gaia_connect";
	public static final String COMMAND_GAIA_DISCONNECT = "command_gaia_disconnect";
	public static final String COMMAND_A2DP_DISCONNECT = "command_a2dp_disconnect";
	/**
	 * Devices matched during discovery. The receiver creates the list on the first ACTION_FOUND,
	 * so it is null until then and getFoundBtDevices can return null.
	 */
	private List<BluetoothDevice> mBluetoothDevices;
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver mReceiver;
	/**
	 * Pending connect request used during discovery: connectType 1 asks for GAIA, 2 for A2DP and 3
	 * for both, and each bit is cleared when that link connects.
	 */
	private WaitConnectDevice waitConnectDevice;
	private A2dpServiceListener a2dpServiceListener;
	private GaiaLink gaiaLink;
	/**
	 * State 1 also works as a guard: connectGaiaByName and connectGaiaByAddress do nothing while a
	 * connect is in progress.
	 */
	private int gaiaState = 0;//0-connect fail 1-ing 2-success 3-disconnecting
	private int a2dpState = 0;//0-connect fail 1-ing 2-success 3-disconnecting
	/**
	 * Listeners are held weakly, so a client that is collected without unregistering is skipped by
	 * the dispatch loops rather than kept alive.
	 */
	private List<WeakReference<BtStatusListener>> btStatusListeners;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Created in onCreate and shared as the receive handler of GaiaLink and the handler given to
	 * A2dpServiceListener.
	 */
	private MyHandler myHandler;
	/**
	 * Maps a GaiaLink message code to state changes on this instance. It is reached from
	 * MyHandler's default branch, so any what value outside 101 to 108 is read as a
	 * GaiaLink.Message.
	 */
	public void handleGaiaMessage(BluetoothService bluetoothService, Message msg) {
		GaiaLink.Message message=GaiaLink.Message.valueOf(msg.what);
		switch (message) {
		case CONNECTED:
			gaiaState = 2;
			if (waitConnectDevice != null) {
				// Clears the GAIA bit of the pending request, so a later discovery match does not
				// reopen GAIA; for example 3 becomes 2 and only A2DP is still awaited.
				waitConnectDevice.connectType &= 0xFFFFFFFE;
			}
			dispatchGaiaConnect();
			break;
		case DISCONNECTED:
			gaiaState = 0;
			dispatchGaiaDisconnect();
			break;
		case ERROR:
			Logger.i("TT", "gaia error");
			// An error counts as a disconnect only while a connect is pending (state 1); errors on
			// an established or idle link are just logged.
			if (gaiaState == 1) {
				gaiaState = 0;
				dispatchGaiaDisconnect();
			}
			break;
		case STREAM:
			Logger.i("TT", "gaia stream");
			break;
		case DEBUG:
			Logger.i("TT", "gaia debug");
			break;
		case UNHANDLED:
			Logger.i("TT", "gaia unhandled");
			break;
		default:
			break;
		}
	}
	/**
	 * Returned from onBind so that in-process clients can call the service's public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler must exist before any connect call, because every status message is posted
		// to it and GaiaLink and A2dpServiceListener are given it.
		myHandler = new MyHandler(this);
		btStatusListeners = new ArrayList<WeakReference<BtStatusListener>>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Commands the service handles return 3; a null intent or a missing command defers to the
		// base class.
		int result = 3;
		if (intent == null) {
			result = super.onStartCommand(intent, flags, startId);
		} else {
			String action = intent.getStringExtra(COMMAND_KEY);
			if (TextUtils.isEmpty(action)) {
				result = super.onStartCommand(intent, flags, startId);
			} else {
				String name = intent.getStringExtra(EXTRA_BT_NAME_FILTER);
				String address = intent.getStringExtra(EXTRA_BT_ADDRESS);
				switch (action) {
				case COMMAND_A2DP_CONNECT:
					// A 17-character address is the length of a colon-separated Bluetooth address.
					// Otherwise a non-empty name is tried, and with neither the command does
					// nothing.
					if (!TextUtils.isEmpty(address)
							&& address.length() == 17) {
						connectA2dpByAddress(address);
					} else {
						if (!TextUtils.isEmpty(name)) {
							connectA2dpByName(name);
						}
					}
					break;
				case COMMAND_A2DP_DISCONNECT:
					disconnectA2dp();
					break;
				case COMMAND_GAIA_CONNECT:
					if (!TextUtils.isEmpty(address)
							&& address.length() == 17) {
						connectGaiaByAddress(address);
					} else {
						if (!TextUtils.isEmpty(name)) {
							connectGaiaByName(name);
						}
					}
					break;
				case COMMAND_GAIA_DISCONNECT:
					disconnectGaia();
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// disconnectA2dp calls closeProfileProxy on mBluetoothAdapter, so both links are closed
		// before the adapter field is cleared below.
		disconnectA2dp();
		disconnectGaia();
		stopDiscoverBtDevice();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
			// disable() turns Bluetooth off for the whole device, not only for this service.
			mBluetoothAdapter.disable();
		}
		mBluetoothAdapter = null;
	}

	/**
	 * Status changes are queued on myHandler rather than dispatched in place, so listeners are
	 * called from handleMessage and not from inside the connect code or the broadcast receiver.
	 * Nothing is sent before onCreate has set the handler.
	 */
	private void sendBtStatusMsg(int msg, BluetoothDevice bluetoothDevice) {
		if (myHandler != null) {
			Message obtainMessage = new Message();
			if (obtainMessage != null) {
				obtainMessage.what = msg;
				if (bluetoothDevice != null) {
					obtainMessage.obj = bluetoothDevice;
				}
				myHandler.sendMessage(obtainMessage);
			}
		}
	}

	private void sendBtStatusMsg(int msg) {
		sendBtStatusMsg(msg, null);
	}

	/**
	 * Duplicates are not checked, so adding the same listener twice makes it get each event twice
	 * until it is removed.
	 */
	public void addBtStatusListener(BtStatusListener btStatusListener) {
		if (btStatusListeners == null) {
			btStatusListeners = new ArrayList<WeakReference<BtStatusListener>>();
		}
		btStatusListeners.add(new WeakReference<BtStatusListener>(
				btStatusListener));
	}

	/**
	 * Every entry whose referent is the given listener is removed, so one call undoes repeated
	 * adds.
	 */
	public void removeBtStatusListener(BtStatusListener btStatusListener) {
		if (btStatusListeners != null) {
			// WeakReference has identity equality, so match on the referent
			Iterator<WeakReference<BtStatusListener>> iterator = btStatusListeners.iterator();
			while (iterator.hasNext()) {
				WeakReference<BtStatusListener> reference = iterator.next();
				if (reference != null && reference.get() == btStatusListener) {
					iterator.remove();
				}
			}
		}
	}

	protected void dispatchNotSupportBt() {
		Logger.i("TT", "BluetoothService-->dispatchNotSupportBt");
		// A listener must not add or remove listeners from inside its callback, because the
		// foreach loop's ArrayList iterator fails on a structural change.
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().notSupportBt();
			}
		}
	}

	protected void dispatchTurnOnBt() {
		Logger.i("TT", "BluetoothService-->dispatchTurnOnBt");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().shouldTurnOnBt();
			}
		}
	}

	protected void dispatchFoundBtDevice(BluetoothDevice bluetoothDevice) {
		Logger.i("TT", "BluetoothService-->dispatchFoundBtDevice");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().foundBtDevice(bluetoothDevice);
			}
		}
	}

	protected void dispatchDiscovering() {
		Logger.i("TT", "BluetoothService-->dispatchDiscovering");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().discovering();
			}
		}
	}

	protected void dispatchDiscoverFinish() {
		Logger.i("TT", "BluetoothService-->dispatchDiscoverFinish");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().discoverFinish();
			}
		}
	}

	protected void dispatchA2dpConnectSuccess() {
		Logger.i("TT", "BluetoothService-->dispatchA2dpConnectSuccess");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().a2dpConnectSuccess();
			}
		}
	}

	protected void dispatchA2dpConnectFail() {
		Logger.i("TT", "BluetoothService-->dispatchA2dpConnectFail");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().a2dpConnectFail();
			}
		}
	}

	protected void dispatchA2dpDisconnect() {
		Logger.i("TT", "BluetoothService-->dispatchA2dpDisconnect");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().a2dpDisconnect();
			}
		}
	}

	protected void dispatchGaiaConnect() {
		Logger.i("TT", "BluetoothService-->dispatchGaiaConnect");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().gaiaConnect();
			}
		}
	}

	protected void dispatchGaiaDisconnect() {
		Logger.i("TT", "BluetoothService-->dispatchGaiaDisconnect");
		for (WeakReference<BtStatusListener> object : btStatusListeners) {
			if (object != null && object.get() != null) {
				object.get().gaiaDisconnect();
			}
		}
	}

	/**
	 * Caches the default adapter; returns false on a device without Bluetooth, where
	 * getDefaultAdapter gives null.
	 */
	private boolean initBluetooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns true when the adapter is already on or enable() accepted the request. Enabling runs
	 * asynchronously, so true does not mean the radio is on yet. With no adapter cached it
	 * initialises once and recurses one level only, because the second call finds the field set.
	 */
	private boolean turnOnBluetooth() {
		boolean result = false;
		if (mBluetoothAdapter == null) {
			boolean initBluetooth = initBluetooth();
			if (initBluetooth) {
				result = turnOnBluetooth();
			}
		} else {
			boolean isOn = mBluetoothAdapter.isEnabled();
			result = isOn;
			if (!isOn) {
				boolean starting = mBluetoothAdapter.enable();
				if (!starting) {
					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Reuses the receiver object but registers it on each call; startDiscoveryBtDevice calls this
	 * only when discovery is not running, and stopDiscoverBtDevice unregisters it.
	 */
	private void registerDiscoverReceiver() {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Logger.d("TT", "BluetoothService-->onReceive action:"+action);
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice bluetoothDevice = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// The list is created before processFound runs, because processFound adds
						// to it without a null check.
						if (mBluetoothDevices == null) {
							mBluetoothDevices = new ArrayList<BluetoothDevice>();
						}
						processFound(bluetoothDevice);
						// Every found device is posted to listeners, whether or not it matches the
						// pending request.
						sendBtStatusMsg(MSG_DEVICE_DISCOVERY, bluetoothDevice);
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						sendBtStatusMsg(MSG_DISCOVERY_FINISHED);
					}
				}
			};
		}
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, intent);
	}

	/**
	 * Compares a found device with the pending request. For connectType 1, 2 or 3 it tries an
	 * address match first and then a name match. A hit opens the requested links, stops discovery
	 * and records the device once. For example, after connectGaiaByName("X") the type is 1 and a
	 * device named X gets connectGaiaByAddress with its own address. Any other value, including 0
	 * once both links have connected, ignores the device.
	 */
	private void processFound(BluetoothDevice bluetoothDevice) {
		if(bluetoothDevice!=null){
			Logger.i("TT", "processFound");
			String address = bluetoothDevice.getAddress();
			if(!TextUtils.isEmpty(address)){
				String name = bluetoothDevice.getName();
				if (waitConnectDevice != null) {
					switch (waitConnectDevice.connectType) {
					case 1:
						if(!TextUtils.isEmpty(waitConnectDevice.deviceAddress)&&address.equals(waitConnectDevice.deviceAddress)){
							connectGaiaByAddress(address);
							// This unregisters the receiver from inside its own onReceive, so no
							// further discovery broadcasts are handled.
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}else if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(waitConnectDevice.deviceName)&&name.equals(waitConnectDevice.deviceName)){
							connectGaiaByAddress(address);
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}
						break;
					case 2:
						if(!TextUtils.isEmpty(waitConnectDevice.deviceAddress)&&address.equals(waitConnectDevice.deviceAddress)){
							connectA2dpByAddress(address);
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}else if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(waitConnectDevice.deviceName)&&name.equals(waitConnectDevice.deviceName)){
							connectA2dpByAddress(address);
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}
						break;
					case 3:
						if(!TextUtils.isEmpty(waitConnectDevice.deviceAddress)&&address.equals(waitConnectDevice.deviceAddress)){
							connectA2dpByAddress(address);
							// A2DP is started before GAIA; each path tracks its own state, so one
							// can fail while the other succeeds.
							connectGaiaByAddress(address);
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}else if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(waitConnectDevice.deviceName)&&name.equals(waitConnectDevice.deviceName)){
							connectA2dpByAddress(address);
							connectGaiaByAddress(address);
							stopDiscoverBtDevice();
							if (!mBluetoothDevices.contains(bluetoothDevice)) {
								mBluetoothDevices.add(bluetoothDevice);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * The field is cleared so the next registerDiscoverReceiver builds a new receiver.
	 */
	private void unregisterDiscoverReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}
	/**
	 * initBluetooth runs again even when an adapter is cached, refreshing the field. If discovery
	 * is already running nothing is registered or posted. A failed startDiscovery is reported as
	 * MSG_TURN_ON_BT, the same as an adapter that could not be enabled.
	 */
	private void startDiscoveryBtDevice() {
		if (!initBluetooth()) {
			sendBtStatusMsg(MSG_NOT_SUPPORT_BT);
		} else if (!turnOnBluetooth()) {
			sendBtStatusMsg(MSG_TURN_ON_BT);
		} else {
			if (!mBluetoothAdapter.isDiscovering()) {
				registerDiscoverReceiver();
				boolean startDiscovery = mBluetoothAdapter.startDiscovery();
				if (!startDiscovery) {
					sendBtStatusMsg(MSG_TURN_ON_BT);
				} else {
					sendBtStatusMsg(MSG_DO_DISCOVER);
				}
			}
		}
	}

	/**
	 * The receiver is unregistered whenever an adapter exists, even if discovery has already ended
	 * on its own.
	 */
	private void stopDiscoverBtDevice() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			unregisterDiscoverReceiver();
		}
	}

	/**
	 * Turns a name into an address in three steps: devices the A2DP proxy lists as connected, then
	 * paired devices, then a discovery scan. The first two steps hand off to connectA2dpByAddress
	 * and return. Only the scan path records the request for processFound.
	 */
	private void connectA2dpByName(String name) {
		if (!TextUtils.isEmpty(name)) {
			// The adapter is initialised only if none is cached; turnOnBluetooth then runs in
			// either case.
			if (mBluetoothAdapter == null && !initBluetooth()) {
				sendBtStatusMsg(MSG_NOT_SUPPORT_BT);
			} else if (!turnOnBluetooth()) {
				sendBtStatusMsg(MSG_TURN_ON_BT);
			} else {
				if (a2dpServiceListener != null
						&& a2dpServiceListener.mBluetoothHeadset != null) {
					List<BluetoothDevice> connectedDevices = a2dpServiceListener.mBluetoothHeadset
							.getConnectedDevices();
					if (connectedDevices != null) {
						for (BluetoothDevice bluetoothDevice : connectedDevices) {
							if (name.equals(bluetoothDevice.getName())) {
								String address = bluetoothDevice.getAddress();
								if (!TextUtils.isEmpty(address)) {
									connectA2dpByAddress(address);
									return;
								}
							}
						}
					}
				}
				Set<BluetoothDevice> bondedDevices = mBluetoothAdapter
						.getBondedDevices();
				if (bondedDevices != null) {
					for (BluetoothDevice bluetoothDevice : bondedDevices) {
						if (name.equals(bluetoothDevice.getName())) {
							String address = bluetoothDevice.getAddress();
							if (!TextUtils.isEmpty(address)) {
								connectA2dpByAddress(address);
								return;
							}
						}
					}
				}
				startDiscoveryBtDevice();
				if(waitConnectDevice == null){
					waitConnectDevice = new WaitConnectDevice();
				}
				// ORing in the A2DP bit keeps a pending GAIA request: 1 becomes 3 and the next
				// match opens both links. The name replaces any earlier one.
				waitConnectDevice.connectType|=2;
				waitConnectDevice.deviceName = name;
			}
		}
	}

	/**
	 * Reports success at once if the proxy already lists the address as connected. Otherwise it
	 * looks up the system service bluetooth_a2dp through reflection on ServiceManager. If that
	 * service is absent, it requests an A2DP profile proxy. If present, it calls connect on the
	 * IBluetoothA2dp interface and posts success or failure from the returned boolean.
	 */
	private void connectA2dpByAddress(String address) {
		if (!TextUtils.isEmpty(address)) {
			if (mBluetoothAdapter == null && !initBluetooth()) {
				sendBtStatusMsg(MSG_NOT_SUPPORT_BT);
			} else if (!turnOnBluetooth()) {
				sendBtStatusMsg(MSG_TURN_ON_BT);
			} else {
				if (a2dpServiceListener != null
						&& a2dpServiceListener.mBluetoothHeadset != null) {
					List<BluetoothDevice> connectedDevices = a2dpServiceListener.mBluetoothHeadset
							.getConnectedDevices();
					if (connectedDevices != null) {
						for (BluetoothDevice bluetoothDevice : connectedDevices) {
							if (address.equals(bluetoothDevice.getAddress())) {
								sendBtStatusMsg(BluetoothService.MSG_A2DP_CONNECT_SUCCESS);
								return;
							}
						}
					}
				}
				// getRemoteDevice builds a device object from the address string without scanning.
				BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
				if (remoteDevice != null) {
					try {
						Class<?> classType = Class
								.forName("android.os.ServiceManager");
						Method getService = classType.getDeclaredMethod(
								"getService", String.class);
						IBinder service = (IBinder) getService.invoke(
								classType.newInstance(), "bluetooth_a2dp");
						if (service == null) {
							a2dpServiceListener = new A2dpServiceListener(
									remoteDevice, myHandler);
							// On this branch a2dpState stays 1 and the method itself posts no
							// result.
							a2dpState = 1;
							mBluetoothAdapter.getProfileProxy(this,
									a2dpServiceListener,
									BluetoothProfile.A2DP);
						} else {
							Class<?> headsetType = Class
									.forName("android.bluetooth.IBluetoothA2dp");
							// Treats the first nested class of the interface as its stub and calls
							// its static asInterface to wrap the binder.
							Class<?> stubType = headsetType.getDeclaredClasses()[0];
							Method asInterface = stubType.getDeclaredMethod(
									"asInterface", IBinder.class);
							asInterface.setAccessible(true);
							IBluetoothA2dp bluetoothA2dp = (IBluetoothA2dp) asInterface
									.invoke(null, service);
							a2dpState = 1;
							boolean connect = bluetoothA2dp
									.connect(remoteDevice);
							if (connect && waitConnectDevice != null) {
								// Clears the A2DP bit; for example 3 becomes 1 and only GAIA is
								// still awaited.
								waitConnectDevice.connectType&=0xFFFFFFFD;
							}
							sendBtStatusMsg(connect ? BluetoothService.MSG_A2DP_CONNECT_SUCCESS
									: BluetoothService.MSG_A2DP_CONNECT_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						a2dpState = 0;
						sendBtStatusMsg(BluetoothService.MSG_A2DP_CONNECT_FAIL);
					}
				}
			}
		}
	}

	/**
	 * Acts only once a profile proxy has been obtained; without one, a2dpState and listeners are
	 * left as they are. Each connected device is disconnected, then the proxy is closed and
	 * MSG_A2DP_DISCONNECT resets a2dpState to 0.
	 */
	private void disconnectA2dp() {
		if (a2dpServiceListener != null) {
			Logger.i("TT","a2dpServiceListener.mBluetoothHeadset is null:"+
					 (a2dpServiceListener.mBluetoothHeadset == null));
			if (a2dpServiceListener.mProxy!= null) {
				try {
					// BluetoothA2dp.disconnect(BluetoothDevice) is hidden, so it is reached by
					// reflection, for each device the proxy has connected.
					Method disconnect = a2dpServiceListener.mProxy.getClass().getMethod(
							"disconnect", BluetoothDevice.class);
					for (BluetoothDevice device : a2dpServiceListener.mProxy.getConnectedDevices()) {
						disconnect.invoke(a2dpServiceListener.mProxy, device);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// mBluetoothAdapter is set here, because connectA2dpByAddress requests a proxy
				// only after its adapter check passes.
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
						a2dpServiceListener.mProxy);
				sendBtStatusMsg(MSG_A2DP_DISCONNECT);
			}
		}
	}

	/**
	 * Uses the same three-step lookup as connectA2dpByName, except the first step checks only the
	 * device GaiaLink last used. Does nothing while a GAIA connect is pending.
	 */
	private void connectGaiaByName(String name) {
		if (!TextUtils.isEmpty(name) && gaiaState != 1) {
			if (mBluetoothAdapter == null && !initBluetooth()) {
				sendBtStatusMsg(MSG_NOT_SUPPORT_BT);
			} else if (!turnOnBluetooth()) {
				sendBtStatusMsg(MSG_TURN_ON_BT);
			} else {
				if (gaiaLink != null && gaiaLink.getBluetoothDevice() != null) {
					BluetoothDevice bluetoothDevice = gaiaLink
							.getBluetoothDevice();
					if (name.equals(bluetoothDevice.getName())) {
						String address = bluetoothDevice.getAddress();
						if (!TextUtils.isEmpty(address)) {
							connectGaiaByAddress(address);
							return;
						}
					}
				}
				Set<BluetoothDevice> bondedDevices = mBluetoothAdapter
						.getBondedDevices();
				if (bondedDevices != null) {
					for (BluetoothDevice bluetoothDevice : bondedDevices) {
						if (name.equals(bluetoothDevice.getName())) {
							String address = bluetoothDevice.getAddress();
							if (!TextUtils.isEmpty(address)) {
								connectGaiaByAddress(address);
								return;
							}
						}
					}
				}
				startDiscoveryBtDevice();
				if(waitConnectDevice == null){
					waitConnectDevice = new WaitConnectDevice();
				}
				// Sets the GAIA bit; with a pending A2DP request 2 becomes 3.
				waitConnectDevice.connectType|=1;
				waitConnectDevice.deviceName = name;
			}
		}
	}

	/**
	 * Creates the GaiaLink once and routes its messages into myHandler, whose default branch
	 * passes them to handleGaiaMessage. Any existing link is disconnected before connecting, so a
	 * call with another address switches devices. An exception returns the state to 0 without
	 * notifying listeners.
	 */
	private void connectGaiaByAddress(String address) {
		if (gaiaState != 1) {
			if (gaiaLink == null) {
				gaiaLink = new GaiaLink(GaiaLink.Transport.BT_GAIA);
				gaiaLink.setReceiveHandler(myHandler);
				
			}
			if (!TextUtils.isEmpty(address)) {
				try {
					gaiaState = 1;
					gaiaLink.disconnect();
					gaiaLink.connect(address);
				} catch (Exception e) {
					e.printStackTrace();
					gaiaState = 0;
				}
			}
		}
	}

	/**
	 * Runs only from states 1 or 2; state 3 blocks re-entry while the disconnect runs. The state
	 * drops to 0 here without notifying listeners; a DISCONNECTED message from GaiaLink is what
	 * dispatches gaiaDisconnect.
	 */
	private void disconnectGaia() {
		if (gaiaState != 0 && gaiaState != 3) {
			try {
				gaiaState = 3;
				gaiaLink.disconnect();
				gaiaState = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends only over a connected link (state 2) with a non-null payload; otherwise the command is
	 * dropped. Failures are printed and not reported.
	 */
	private void sendCsrCommand(int command, byte[] payload) {
		if (payload != null && gaiaState == 2) {
			try {
				gaiaLink.sendCommand(0xa, command, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getBytes() encodes with the platform default charset. The cast keeps only the low 8 bits of
	 * anim_count, so 300 becomes 44.
	 */
	public void showText(String text, int anim_count) {
		if (text != null) {
			Bolt_gaia_t data = new Bolt_gaia_t();
			data.cmd = 5;
			data.data = text.getBytes();
			data.anim_count = (byte)anim_count;
			sendCsrCommand(0x6e0, data.toBytes());
		}
	}

	/**
	 * The index goes into the first byte of data, so Bolt_gaia_t must create that array. Each int
	 * is cast to a byte and keeps its low 8 bits.
	 */
	public void showEmoji(int index, int animation, int count) {
		Bolt_gaia_t data = new Bolt_gaia_t();
		data.cmd = 9;
		data.color_format = 2;
		data.data[0] = (byte) (index);
		data.flag = (byte)animation;
		data.anim_count = (byte)count;
		sendCsrCommand(0x6e0, data.toBytes());
	}

	/**
	 * Returns the live list, or null if no device has been found; callers see later additions.
	 */
	public List<BluetoothDevice> getFoundBtDevices() {
		return mBluetoothDevices;
	}

	/**
	 * The status values use the same 0 to 3 codes as a2dpState.
	 */
	public int getA2dpConnectStatus(){
		return a2dpState;
	}
	
	public int getGaiaConnectStatus(){
		return gaiaState;
	}
	/**
	 * Message codes 101 to 108 for MyHandler. Other codes are handed to handleGaiaMessage, so
	 * GaiaLink codes must stay outside this range.
	 */
	public static final int MSG_NOT_SUPPORT_BT = 101;
	public static final int MSG_TURN_ON_BT = 102;
	public static final int MSG_DO_DISCOVER = 103;
	public static final int MSG_DEVICE_DISCOVERY = 104;
	public static final int MSG_DISCOVERY_FINISHED = 105;
	public static final int MSG_A2DP_CONNECT_SUCCESS = 106;
	public static final int MSG_A2DP_CONNECT_FAIL = 107;
	public static final int MSG_A2DP_DISCONNECT = 108;

	/**
	 * One instance is created when first needed and then kept. It is never reset, so a name from
	 * an earlier request stays until it is replaced.
	 */
	public class WaitConnectDevice{
		public int connectType;
		public String deviceAddress;
		public String deviceName;
	}
	/**
	 * Static, so it holds no implicit reference to the service; it reaches the service through
	 * getRefercence and drops the message when that returns null.
	 */
	protected static class MyHandler extends WeakHandler{

		public MyHandler(BluetoothService service) {
			super(service);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothService service = (BluetoothService) getRefercence();
			if(service!=null){
				switch (msg.what) {
				case MSG_NOT_SUPPORT_BT:
					service.dispatchNotSupportBt();
					break;
				case MSG_TURN_ON_BT:
					service.dispatchTurnOnBt();
					break;
				case MSG_DO_DISCOVER:
					service.dispatchDiscovering();
					break;
				case MSG_DISCOVERY_FINISHED:
					service.dispatchDiscoverFinish();
					break;
				case MSG_DEVICE_DISCOVERY:
					BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
					if (bluetoothDevice != null) {
						service.dispatchFoundBtDevice(bluetoothDevice);
					}
					break;
				case MSG_A2DP_CONNECT_SUCCESS:
					// Sets the connected state and clears the A2DP bit of the pending request, for
					// a success posted by either connectA2dpByAddress path.
					service.a2dpState = 2;
					if (service.waitConnectDevice != null) {
						service.waitConnectDevice.connectType &= 0xFFFFFFFD;
					}
					service.dispatchA2dpConnectSuccess();
					break;
				case MSG_A2DP_CONNECT_FAIL:
					service.a2dpState = 0;
					service.dispatchA2dpConnectFail();
					break;
				case MSG_A2DP_DISCONNECT:
					service.a2dpState = 0;
					service.dispatchA2dpDisconnect();
					break;
				default:
					// Everything else, including GaiaLink messages delivered through
					// setReceiveHandler, goes to handleGaiaMessage.
					service.handleGaiaMessage(service, msg);
					break;
				}
			}
		}
		
	}
}
