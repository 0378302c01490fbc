// Stand-in for AMap's com.amap.api.location.LocationManagerProxy (AMap location SDK). It has no positions
// of its own. Fixes come from:
//  - feed(AMapLocation), which a test (or any other source) calls to deliver a fix to every listener
//    registered with requestLocationData, on the main looper;
//  - android.location.LocationManager: on requestLocationData the newest last known location of the
//    GPS/network providers is delivered, and later updates of those providers are passed on (under
//    Robolectric: ShadowLocationManager.setLastKnownLocation / simulateLocation).
// Each getInstance call gives a proxy of its own, so destroy() on one leaves the others' listeners alone.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {
	private static final List<LocationManagerProxy> sLiveProxies = new CopyOnWriteArrayList<LocationManagerProxy>();

	private final LocationManager mSystemManager;
	// each AMap listener with the platform listener that passes platform fixes on to it
	private final Map<AMapLocationListener, LocationListener> mListeners = new LinkedHashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mSystemManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		LocationManagerProxy proxy = new LocationManagerProxy(context);
		sLiveProxies.add(proxy);
		return proxy;
	}

	/** Delivers a fix to every listener registered on any live proxy, on the main looper. */
	public static void feed(AMapLocation location) {
		for (LocationManagerProxy proxy : sLiveProxies) {
			for (AMapLocationListener listener : proxy.listeners()) {
				proxy.deliver(listener, location);
			}
		}
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, new AMapLocation(location));
			}
		};
		synchronized (this) {
			mListeners.put(listener, platformListener);
		}

		if (mSystemManager == null) return;
		Location lastKnown = null;
		for (String name : platformProviders(provider)) {
			try {
				mSystemManager.requestLocationUpdates(name, minTime, minDistance, platformListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission: the platform gives no fixes
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
			try {
				Location l = mSystemManager.getLastKnownLocation(name);
				if (l != null && (lastKnown == null || l.getTime() > lastKnown.getTime())) lastKnown = l;
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (lastKnown != null) deliver(listener, new AMapLocation(lastKnown));
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener;
		synchronized (this) {
			platformListener = mListeners.remove(listener);
		}
		if (platformListener != null && mSystemManager != null) {
			mSystemManager.removeUpdates(platformListener);
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : listeners()) {
			removeUpdates(listener);
		}
		sLiveProxies.remove(this);
	}

	private static List<String> platformProviders(String provider) {
		List<String> names = new ArrayList<String>();
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			names.add(LocationManager.GPS_PROVIDER);
			names.add(LocationManager.NETWORK_PROVIDER);
		} else {
			names.add(provider);
		}
		return names;
	}

	private synchronized List<AMapLocationListener> listeners() {
		return new ArrayList<AMapLocationListener>(mListeners.keySet());
	}

	private synchronized boolean isRegistered(AMapLocationListener listener) {
		return mListeners.containsKey(listener);
	}

	private void deliver(final AMapLocationListener listener, final AMapLocation location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a listener removed in the meantime hears nothing more
				if (isRegistered(listener)) listener.onLocationChanged(location);
			}
		});
	}
}
