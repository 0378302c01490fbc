// Stand-in for AMap's com.amap.api.maps.MapView (AMap map SDK): a plain android View, usable from a layout,
// that draws its AMap's contents (ground overlays, polylines, circles, markers, in z order) over a plain
// background, projected with the Web Mercator projection around the camera target at the camera zoom.
// No map tiles are drawn.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
	private static final String KEY_LAT = "amap_standin_camera_lat";
	private static final String KEY_LNG = "amap_standin_camera_lng";
	private static final String KEY_ZOOM = "amap_standin_camera_zoom";
	private static final int BACKGROUND_COLOR = 0xfff2efe9;
	private static final double TILE_SIZE = 256;
	private static final double METERS_PER_PIXEL_AT_ZOOM0 = 40075016.686 / TILE_SIZE;

	private AMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Only the layout constructor exists in this stub, whereas AMap's MapView can also be built
	 * from code with just a Context.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new AMap(this);
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			mMap.setCameraPosition(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
					savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM), 0, 0));
		}
	}

	public void onResume() {
		invalidate();
	}

	/**
	 * An empty body in this stub, whereas AMap's MapView pauses its map rendering here.
	 */
	public void onPause() {
	}

	/**
	 * This stub only clears the markers, lines, circles and overlays, and the view stays usable,
	 * whereas AMap's MapView destroys the map itself here.
	 */
	public void onDestroy() {
		mMap.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = mMap.getCameraPosition();
		outState.putDouble(KEY_LAT, camera.target.latitude);
		outState.putDouble(KEY_LNG, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}

	/** The view as drawn now, or null when it has no size yet. */
	Bitmap drawToBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) return null;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	// ---- projection ----

	private double worldSize(float zoom) {
		return TILE_SIZE * Math.pow(2, zoom);
	}

	private double worldX(double lng, double world) {
		return (lng + 180.0) / 360.0 * world;
	}

	private double worldY(double lat, double world) {
		double sin = Math.sin(Math.toRadians(lat));
		sin = Math.min(Math.max(sin, -0.9999), 0.9999);
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private PointF toScreen(LatLng p, CameraPosition camera) {
		double world = worldSize(camera.zoom);
		float x = (float) (worldX(p.longitude, world) - worldX(camera.target.longitude, world)) + getWidth() / 2f;
		float y = (float) (worldY(p.latitude, world) - worldY(camera.target.latitude, world)) + getHeight() / 2f;
		return new PointF(x, y);
	}

	private float metersToPixels(double meters, double lat, float zoom) {
		double mpp = METERS_PER_PIXEL_AT_ZOOM0 * Math.cos(Math.toRadians(lat)) / Math.pow(2, zoom);
		return (float) (meters / mpp);
	}

	// ---- drawing ----

	private static final class Item {
		final float z;
		final Object obj;

		Item(float z, Object obj) {
			this.z = z;
			this.obj = obj;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(BACKGROUND_COLOR);

		CameraPosition camera = mMap.getCameraPosition();
		List<Item> items = new ArrayList<Item>();
		for (GroundOverlay o : mMap.getGroundOverlays()) items.add(new Item(o.getZIndex(), o));
		for (Polyline l : mMap.getPolylines()) items.add(new Item(l.getZIndex(), l));
		for (Circle c : mMap.getCircles()) items.add(new Item(0, c));
		// stable sort: equal z keeps the order things were added in
		Collections.sort(items, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return Float.compare(a.z, b.z);
			}
		});
		for (Item item : items) {
			if (item.obj instanceof GroundOverlay) {
				drawGroundOverlay(canvas, (GroundOverlay) item.obj, camera);
			} else if (item.obj instanceof Polyline) {
				drawPolyline(canvas, (Polyline) item.obj, camera);
			} else {
				drawCircle(canvas, (Circle) item.obj, camera);
			}
		}
		// markers stand above everything else
		for (Marker m : mMap.getMarkers()) drawMarker(canvas, m, camera);
	}

	private void drawGroundOverlay(Canvas canvas, GroundOverlay o, CameraPosition camera) {
		LatLngBounds b = o.getBounds();
		Bitmap image = o.getImage() == null ? null : o.getImage().getBitmap(getContext());
		if (b == null || image == null) return;
		PointF sw = toScreen(b.southwest, camera);
		PointF ne = toScreen(b.northeast, camera);
		mPaint.reset();
		mPaint.setFilterBitmap(true);
		canvas.drawBitmap(image, null, new RectF(sw.x, ne.y, ne.x, sw.y), mPaint);
	}

	private void drawPolyline(Canvas canvas, Polyline l, CameraPosition camera) {
		List<LatLng> points = l.getPoints();
		if (points.size() < 2) return;
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF p = toScreen(points.get(i), camera);
			if (i == 0) path.moveTo(p.x, p.y);
			else path.lineTo(p.x, p.y);
		}
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(l.getColor());
		mPaint.setStrokeWidth(l.getWidth());
		if (l.isDottedLine()) {
			mPaint.setPathEffect(new DashPathEffect(new float[] { l.getWidth(), l.getWidth() * 2 }, 0));
		}
		canvas.drawPath(path, mPaint);
	}

	private void drawCircle(Canvas canvas, Circle c, CameraPosition camera) {
		LatLng center = c.getCenter();
		if (center == null) return;
		PointF p = toScreen(center, camera);
		float r = metersToPixels(c.getRadius(), center.latitude, camera.zoom);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(c.getFillColor());
		canvas.drawCircle(p.x, p.y, r, mPaint);
		if (c.getStrokeWidth() > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(c.getStrokeWidth());
			mPaint.setColor(c.getStrokeColor());
			canvas.drawCircle(p.x, p.y, r, mPaint);
		}
	}

	private void drawMarker(Canvas canvas, Marker m, CameraPosition camera) {
		Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
		if (m.getPosition() == null || icon == null) return;
		PointF p = toScreen(m.getPosition(), camera);
		// the icon's bottom centre sits on the position
		float left = p.x - icon.getWidth() / 2f, top = p.y - icon.getHeight();
		// a marker wholly off the view draws nothing (and Robolectric's legacy canvas can't clip it)
		if (left >= getWidth() || top >= getHeight() || left + icon.getWidth() <= 0
				|| top + icon.getHeight() <= 0) return;
		mPaint.reset();
		canvas.drawBitmap(icon, left, top, mPaint);
	}
}
