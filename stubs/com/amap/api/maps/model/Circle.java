// Stand-in for AMap's com.amap.api.maps.model.Circle (AMap map SDK): a circle that a map holds; moving it
// redraws the map view that shows it.
package com.amap.api.maps.model;

import android.view.View;

public final class Circle {
	private final View mOwner;
	private volatile LatLng mCenter;
	private final double mRadius;
	private final int mFillColor;
	private final int mStrokeColor;
	private final float mStrokeWidth;

	public Circle(CircleOptions options, View owner) {
		mOwner = owner;
		mCenter = options.getCenter();
		mRadius = options.getRadius();
		mFillColor = options.getFillColor();
		mStrokeColor = options.getStrokeColor();
		mStrokeWidth = options.getStrokeWidth();
	}

	public void setCenter(LatLng center) {
		mCenter = center;
		if (mOwner != null) mOwner.postInvalidate();
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public double getRadius() {
		return mRadius;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}
}
