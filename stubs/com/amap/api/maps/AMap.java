// Stand-in for AMap's com.amap.api.maps.AMap (AMap map SDK): the map shown by a MapView. It keeps what is
// added to it (markers, polylines, circles, ground overlays) and its camera, so that MapView can draw them
// and a test can read them back (getMarkers, getPolylines, getCircles, getGroundOverlays,
// getCameraPosition).
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AMap {

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	/**
	 * This stub declares no methods. AMap's CancelableCallback declares onFinish and onCancel.
	 */
	public interface CancelableCallback {
	}

	private final MapView mView;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private final List<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();
	// Before the first camera move the map looks at 0,0 from zoom level 10.
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);

	AMap(MapView view) {
		mView = view;
	}

	public synchronized Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mView.postInvalidate();
		return marker;
	}

	public synchronized Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		mPolylines.add(line);
		mView.postInvalidate();
		return line;
	}

	public synchronized Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mView);
		mCircles.add(circle);
		mView.postInvalidate();
		return circle;
	}

	public synchronized GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options, mView);
		mGroundOverlays.add(overlay);
		mView.postInvalidate();
		return overlay;
	}

	/** Removes everything added to the map; the camera stays where it is. */
	public synchronized void clear() {
		mMarkers.clear();
		mPolylines.clear();
		mCircles.clear();
		mGroundOverlays.clear();
		mView.postInvalidate();
	}

	public synchronized CameraPosition getCameraPosition() {
		return mCamera;
	}

	/**
	 * The camera is set at once (getCameraPosition returns the new position straight away); the app
	 * passes no callback.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		setCameraPosition(update.mPosition);
	}

	/**
	 * Draws the map view into a new Bitmap and hands it to the listener on the main thread; a view
	 * that has not been laid out yet gives null.
	 */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapScreenShot(mView.drawToBitmap());
			}
		});
	}

	public synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public synchronized List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	public synchronized List<Circle> getCircles() {
		return new ArrayList<Circle>(mCircles);
	}

	/** The overlays still on the map (remove() takes an overlay off). */
	public synchronized List<GroundOverlay> getGroundOverlays() {
		Iterator<GroundOverlay> it = mGroundOverlays.iterator();
		while (it.hasNext()) {
			if (it.next().isRemoved()) it.remove();
		}
		return new ArrayList<GroundOverlay>(mGroundOverlays);
	}

	synchronized void setCameraPosition(CameraPosition position) {
		mCamera = position;
		mView.postInvalidate();
	}
}
