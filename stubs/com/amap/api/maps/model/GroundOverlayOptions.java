// Stand-in for AMap's com.amap.api.maps.model.GroundOverlayOptions (AMap map SDK): an image laid over a
// latitude/longitude box.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
	private BitmapDescriptor mImage;
	private LatLngBounds mBounds;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 0.5f;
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

	public GroundOverlayOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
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

	public float getAnchorU() {
		return mAnchorU;
	}

	public float getAnchorV() {
		return mAnchorV;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
