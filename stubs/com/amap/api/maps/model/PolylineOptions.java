// Stand-in for AMap's com.amap.api.maps.model.PolylineOptions (AMap map SDK).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;
	private float mWidth = 10;
	private float mZIndex = 0;
	private boolean bDottedLine = false;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		bDottedLine = dotted;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getZIndex() {
		return mZIndex;
	}

	public boolean isDottedLine() {
		return bDottedLine;
	}
}
