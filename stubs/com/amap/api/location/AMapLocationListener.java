// Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap location SDK).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
