// Stand-in for AMap's com.amap.api.location.LocationProviderProxy (AMap location SDK): provider names for
// LocationManagerProxy.requestLocationData.
package com.amap.api.location;

public final class LocationProviderProxy {
	/** AMap's own provider, which here takes fixes from both the GPS and the network provider. */
	public static final String AMapNetwork = "lbs";
}
