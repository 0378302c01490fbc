// Stand-in for AMap's com.amap.api.maps.model.Polyline (AMap map SDK): a line that a map holds. It keeps a
// copy of its options, so later changes to the options object do not move it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;
	private final float mZIndex;
	private final boolean bDottedLine;

	public Polyline(PolylineOptions options) {
		mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
		mColor = options.getColor();
		mWidth = options.getWidth();
		mZIndex = options.getZIndex();
		bDottedLine = options.isDottedLine();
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
