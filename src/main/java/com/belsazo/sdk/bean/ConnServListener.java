package com.belsazo.sdk.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Passed to BluetoothAdapter.getProfileProxy(..., BluetoothProfile.A2DP): once the A2DP proxy is
 * bound it connects the headset's audio to the device given here. The proxy is kept so the screen
 * can hand it back to closeProfileProxy.
 */
public class ConnServListener implements BluetoothProfile.ServiceListener {

	private static final String TAG = "belsazo";

	private BluetoothDevice mDevice;
	private BluetoothProfile mBluetoothheadset;

	public ConnServListener(BluetoothDevice device) {
		mDevice = device;
	}

	public BluetoothProfile getBluetoothheadset() {
		return mBluetoothheadset;
	}

	/**
	 * BluetoothA2dp.connect(BluetoothDevice) is not in the public SDK, so it is called through
	 * reflection; where the platform refuses it, the proxy is still kept and nothing is connected.
	 */
	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		// The proxy is kept before the checks, so closeProfileProxy gets it even when no connect
		// is tried.
		mBluetoothheadset = proxy;
		if (profile != BluetoothProfile.A2DP || proxy == null || mDevice == null) {
			return;
		}
		try {
			Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
			connect.setAccessible(true);
			Object result = connect.invoke(proxy, mDevice);
			// The result is whatever connect returned, logged as it is.
			Log.d(TAG, "A2DP connect " + mDevice.getAddress() + ":" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		if (profile == BluetoothProfile.A2DP) {
			// Only the A2DP proxy is dropped; a disconnect of any other profile keeps the held
			// proxy.
			mBluetoothheadset = null;
		}
	}
}
