// Stand-in for AMap's com.amap.api.maps.CameraUpdate (AMap map SDK): a camera move for AMap.animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition mPosition;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}
}
