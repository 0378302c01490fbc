// Stand-in for AMap's com.amap.api.location.AMapLocation (AMap location SDK): an android Location with an
// error object (code 0 unless setAMapException gives another).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private AMapLocException mException = new AMapLocException();

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
		if (location instanceof AMapLocation) {
			mException = ((AMapLocation) location).getAMapException();
		}
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public void setAMapException(AMapLocException exception) {
		mException = exception;
	}
}
