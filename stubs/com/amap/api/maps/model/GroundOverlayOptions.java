// Stand-in for AMap's com.amap.api.maps.model.GroundOverlayOptions (AMap map SDK): an image laid over a
// latitude/longitude box.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
	private BitmapDescriptor mImage;
	private LatLngBounds mBounds;
	private float mZIndex = 0;

	public GroundOverlayOptions() {
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		mImage = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		mBounds = bounds;
		return this;
	}

	/** The overlay is drawn over its bounds, so the anchor is not kept. */
	public GroundOverlayOptions anchor(float u, float v) {
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public BitmapDescriptor getImage() {
		return mImage;
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
