// Stand-in for AMap's com.amap.api.location.AMapLocation (AMap location SDK): an android Location with an
// error object (always code 0: the stand-in's fixes are all good).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private AMapLocException mException = new AMapLocException();

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
