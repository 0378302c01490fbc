// Stand-in for AMap's com.amap.api.maps.model.GroundOverlay (AMap map SDK): an overlay that a map holds
// until remove() is called.
package com.amap.api.maps.model;

import android.view.View;

public final class GroundOverlay {
	private final View mOwner;
	private final BitmapDescriptor mImage;
	private final LatLngBounds mBounds;
	private final float mZIndex;
	private volatile boolean bRemoved = false;

	public GroundOverlay(GroundOverlayOptions options, View owner) {
		mOwner = owner;
		mImage = options.getImage();
		mBounds = options.getBounds();
		mZIndex = options.getZIndex();
	}

	public void remove() {
		bRemoved = true;
		if (mOwner != null) mOwner.postInvalidate();
	}

	public boolean isRemoved() {
		return bRemoved;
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
