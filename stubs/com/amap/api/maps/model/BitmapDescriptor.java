// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (AMap map SDK): an image for markers and
// overlays, given as a Bitmap or as a drawable resource that the map view decodes when it draws.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		mBitmap = bitmap;
		mResId = resId;
	}

	/** The image; a resource image is decoded with the given context on first use. */
	public Bitmap getBitmap(Context context) {
		if (mBitmap == null && mResId != 0 && context != null) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
		}
		return mBitmap;
	}
}
