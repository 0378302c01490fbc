// Stand-in for AMap's com.amap.api.maps.model.CircleOptions (AMap map SDK). The radius is in metres.
package com.amap.api.maps.model;

public final class CircleOptions {
	private LatLng mCenter;
	private double mRadius;
	private int mFillColor = 0xff000000;
	private int mStrokeColor = 0xff000000;
	private float mStrokeWidth = 10;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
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
