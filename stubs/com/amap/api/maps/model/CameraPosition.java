// Stand-in for AMap's com.amap.api.maps.model.CameraPosition (AMap map SDK): where the map view looks.
package com.amap.api.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/** The map view draws from above and north up, so tilt and bearing are not kept. */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
