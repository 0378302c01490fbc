// Stand-in for AMap's com.amap.api.maps.model.Marker (AMap map SDK): a marker that a map holds.
package com.amap.api.maps.model;

public final class Marker {
	private final BitmapDescriptor mIcon;
	private final LatLng mPosition;

	public Marker(MarkerOptions options) {
		mIcon = options.getIcon();
		mPosition = options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
