// Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (AMap map SDK).
package com.amap.api.maps.model;

public final class MarkerOptions {
	private BitmapDescriptor mIcon;
	private LatLng mPosition;

	public MarkerOptions() {
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
