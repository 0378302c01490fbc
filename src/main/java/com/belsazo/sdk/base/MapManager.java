/*
 * Wraps an AMap MapView: forwards the host's lifecycle calls to it, and can track the device
 * location when enabled. Accepted location fixes move the camera and draw a two-circle position
 * marker, throttled to one update every 10 seconds. Recorded trails are filtered, drawn as
 * polylines split into segments, marked with start and end icons, and framed by the camera. Ground
 * overlays can cover a 20-degree square with a white fill or a dark image. onCreate must run
 * first, since it fetches aMap; methods that dereference aMap directly fail before that.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belsazo.sdk.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MapManager {
    private static final String TAG = "belsazo";
    /**
     * Singleton helper, used only for GetShortDistance, called as (lng1, lat1, lng2, lat2).
     */
    private BelsazoUtil util = null;
    private GroundOverlay whiteLayout;
    private GroundOverlay darkLayout;

    /**
     * Values for iLocateFlag in addTrailToMap, choosing where the camera ends up after a trail is
     * drawn.
     */
    public static final int LOCATE_START_POINT = 0;
    public static final int LOCATE_END_POINT = 1;
    public static final int LOCATE_CENTER_POINT = 2;

    public interface OnMapLocationChangeListener {
        void onLocationChange(AMapLocation aLocation);
    }

    private OnMapLocationChangeListener locationChangeListener;

    public void setOnMapLocationChangeListener(OnMapLocationChangeListener listener) {
        this.locationChangeListener = listener;
    }

    private Context mContext;

    private MapView mapView;

    private AMapManager amapManager;

    private AMap aMap;
    public AMapManager getAMapManager() {
        return amapManager;
    }

    public AMap getAMap() {
        return aMap;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Kept so later fixes move the same two circles instead of adding new ones; clear() resets
     * them to null.
     */
    private Circle mLocatePointCenter = null;
    private Circle mLocatePointRange = null;
    private boolean bEnableLocate = false;

    /**
     * The view is cast to MapView, so passing any other view type throws ClassCastException here.
     */
    public MapManager(Context context, View view, boolean bEnableLocate) {
        mContext = context;
        this.bEnableLocate = bEnableLocate;
        mapView = (MapView) view;
        util = BelsazoUtil.getInstance();
    }

    /**
     * Becomes false after onDestroy nulls mapView, so every lifecycle forwarder turns into a no-op
     * after destruction.
     */
    protected boolean checkVariableOK() {
        if (mapView != null) return true;
        return false;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        if (checkVariableOK()) {
            mapView.onCreate(savedInstanceState);
            setupMap();
        }//end if(checkVariableOK())
    }

    public void onPause() {
        if (checkVariableOK()) mapView.onPause();
    }

    public void onResume() {
        if (checkVariableOK()) mapView.onResume();
    }

    /**
     * Locating is stopped before the map view is destroyed, so no more fixes arrive to drive the
     * camera.
     */
    public void onDestroy() {
        if (checkVariableOK()) {
            if (amapManager != null) amapManager.stopLocate();
             mapView.onDestroy();
            mapView = null;
        }//end if(checkVariableOK())
    }

    public void onSaveInstanceState(Bundle outState) {
        if (checkVariableOK()) mapView.onSaveInstanceState(outState);
    }

    /**
     * aMap.clear() removes all overlays, including the location circles, so the references are
     * dropped and forceShowLocationPoint will add new circles.
     */
    public void clear() {
        if (aMap != null) {
            aMap.clear();
            mLocatePointCenter = null;
            mLocatePointRange = null;
        }
    }

    /**
     * aMap is fetched only once. Location starts only when enabled at construction and a context
     * exists, and the listener is attached right after startLocate.
     */
    private void setupMap() {
        if (checkVariableOK()) {
            mapView.setDrawingCacheEnabled(true);
            if (aMap == null) {
                aMap = mapView.getMap();
                if (bEnableLocate) {
                    if (mContext != null) amapManager = new AMapManager(mContext);
                    if (amapManager != null) {
                        amapManager.startLocate();
                        amapManager.setOnAMapLocationChangeListener(amapLocationChangeListener);
                    }
                }
            }
        }
    }

    /**
     * Shared with relocatePosition: a manual relocate also resets the 10-second throttle on
     * automatic camera moves.
     */
    private long lastLocateTime = 0;
    private int iLocateIndex = 0;
    private final AMapManager.OnAMapLocationChangeListener amapLocationChangeListener = new AMapManager.OnAMapLocationChangeListener() {
        @Override
        public void onLocationChange(AMapLocation aLocation) {
            // A fix is ignored only when latitude, longitude and accuracy are all zero, which
            // treats an all-zero fix as empty.
            if (aLocation != null && aMap != null &&
                    (aLocation.getLatitude() != 0 || aLocation.getLongitude() != 0 || aLocation.getAccuracy() != 0)) {
                 LatLng start = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());

                boolean bCheckAvaliable = true;
                // The first fix (iLocateIndex 0) skips the quality test. Later fixes must have
                // accuracy of at most 80 and a nonzero speed, so stationary or imprecise fixes do
                // not move the camera.
                if (iLocateIndex<=0) bCheckAvaliable = false;
                 if (!bCheckAvaliable || (!(aLocation.getAccuracy() > 80) && !(aLocation.getSpeed() == 0))) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    // Example: a fix at 9,500 ms after the last accepted one is dropped; one at
                    // 10,000 ms passes.
                    if (now - lastLocateTime >= 10000) {
                        float zoom = aMap.getCameraPosition().zoom;
                        // The first accepted fix zooms to 16; later ones keep whatever zoom the
                        // user has set.
                        if (iLocateIndex<=0) zoom = 16;
                        iLocateIndex++;
                        lastLocateTime = now;
                        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                               start, zoom, 0, 0)), 1000, null);
                        forceShowLocationPoint(start);

                        if (locationChangeListener != null)
                            locationChangeListener.onLocationChange(aLocation);
                    }
                }
            }
        }
    };

    /**
     * Radius and colors apply only when the circle is created; an existing circle just gets a new
     * center.
     */
    private Circle setLocatePoint(Circle point, LatLng latlng, double radius, int color) {
        if (aMap == null) return null;
        if (point == null) {
            CircleOptions op=new CircleOptions();
            op.center(latlng);
            op.fillColor(color);
            op.radius(radius);
            op.strokeWidth(0);
            op.strokeColor(color);
            point = aMap.addCircle(op);
        }else {
            point.setCenter(latlng);
        }
        return point;
    }

    /**
     * Unlike the listener, this always zooms to 16 and does not check aMap for null.
     */
    public void relocatePosition(LatLng start) {
        lastLocateTime = Calendar.getInstance().getTimeInMillis();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(start, 16, 0, 0)), 1000, null);
        forceShowLocationPoint(start);
    }

    /**
     * A small opaque green dot of radius 10 over a faint translucent range circle of radius 80,
     * both centered on the same point.
     */
    public void forceShowLocationPoint(LatLng start) {
        mLocatePointCenter = setLocatePoint(mLocatePointCenter, start, 10, 0xff99cc33);
        mLocatePointRange = setLocatePoint(mLocatePointRange, start, 80, 0x20000000);
    }

    /**
     * Centered on the current camera target, not on the argument. Any previous white overlay is
     * removed first, so at most one exists at a time.
     */
    public void addWhiteOverLay(LatLng point) {
        LatLng latLng = aMap.getCameraPosition().target;
        if(latLng != null) {
            if(whiteLayout != null) {
                whiteLayout.remove();
                whiteLayout = null;
            }
            // A 50x50 all-white bitmap is enough, because the ground overlay stretches it over the
            // whole bounds.
            int size = 50;
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); // 创建图片
            final Canvas canvas = new Canvas(bitmap); // 创建画板

            // 画背景
            canvas.drawColor(Color.WHITE);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            GroundOverlayOptions options = new GroundOverlayOptions();
            BitmapDescriptor bit = BitmapDescriptorFactory.fromBitmap(bitmap);
            options.anchor(0.5f, 0.5f);
            options.zIndex(5);
            options.positionFromBounds(getWholeWordBounds(latLng));
            options.image(bit);
            whiteLayout = aMap.addGroundOverlay(options);
        }
    }

    /**
     * Drawn at zIndex 6, above the white overlay (5) and below trail lines (7). Needs mContext and
     * aMap to be non-null.
     */
    public void addDarkOverLay(LatLng point) {
        if(darkLayout != null) {
            darkLayout.remove();
            darkLayout = null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_dark_bg);
        GroundOverlayOptions options = new GroundOverlayOptions();
        BitmapDescriptor bit = BitmapDescriptorFactory.fromBitmap(bitmap);
        options.anchor(0.5f, 0.5f);
        options.zIndex(6);
        options.positionFromBounds(getWholeWordBounds(point));
        options.image(bit);
        darkLayout = aMap.addGroundOverlay(options);
    }

    /**
     * Builds a box 10 degrees each way around the point. Example: (30, 120) gives southwest (20,
     * 110) and northeast (40, 130). No clamping is done near the poles or the antimeridian.
     */
    public LatLngBounds getWholeWordBounds(LatLng point) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        final LatLng northEast = new LatLng(point.latitude + 10,  point.longitude + 10);
        b.include(northEast);
        final LatLng southWest = new LatLng(point.latitude - 10,  point.longitude - 10);
        b.include(southWest);
        final LatLng southEast = new LatLng(point.latitude - 10,  point.longitude + 10);
        b.include(southEast);
        final LatLng northWest = new LatLng(point.latitude + 10,  point.longitude - 10);
        b.include(northWest);
        return b.build();
    }

    /**
     * Edits the list in place. An entry is dropped when getUsed() is 0 or its time is earlier than
     * the last kept entry; the first entry is never dropped.
     */
    public void filterTrailList(List<TrailInfo> trails) {
        if (trails != null && trails.size() > 0) {
            double lat = trails.get(0).getLat();
            double lng = trails.get(0).getLng();
            long time = trails.get(0).getTime();

            // i advances only when an entry is kept, since remove shifts the next entry into slot
            // i. Example: times 100, 90, 120 drop 90 and compare 120 against 100.
            for (int i = 1; i < trails.size(); ) {
                double clat = trails.get(i).getLat();
                double clng = trails.get(i).getLng();
                long temptime = trails.get(i).getTime() - time;
                // The distance only feeds the debug log; it does not affect filtering.
                double distance = util.GetShortDistance(lng, lat, clng, clat);

                boolean bFilter = false;
                if (trails.get(i).getUsed() == 0) bFilter = true;
                if (temptime < 0) bFilter = true;

                if (bFilter) {
                    trails.remove(i);
                    continue;
                }

                Log.d(TAG, "trail "
                        + "i:" + i
                        + ",acc:" +  (trails.get(i).getAccuracy())
                        + ",time:" + temptime
                        + ",distance:" + distance
                        + ",bearing:" + trails.get(i).getBearing()
                        + ",alt:" + trails.get(i).getAltitude()
                        + ",speed:" + trails.get(i).getSpeed());

                lat = clat;
                lng = clng;
                time = trails.get(i).getTime();
                i++;
            }
        }
    }

    /**
     * Bounding box of all points. The else-if is enough because min and max start equal. On a null
     * or empty list, rect is left untouched.
     */
    private void getTrailLineRect(List<TrailInfo> trails, HashMap<String, Double> rect) {
        if (trails!=null && trails.size()>0) {

            double min_lng = trails.get(0).getLng();
            double max_lng = min_lng;
            double min_lat = trails.get(0).getLat();
            double max_lat = min_lat;

            for (int i=1,count = trails.size(); i<count; i++) {
                if (trails.get(i).getLng()<min_lng) {
                    min_lng = trails.get(i).getLng();
                }else if (trails.get(i).getLng()>max_lng) {
                    max_lng = trails.get(i).getLng();
                }

                if (trails.get(i).getLat()<min_lat) {
                    min_lat = trails.get(i).getLat();
                }else if (trails.get(i).getLat()>max_lat) {
                    max_lat = trails.get(i).getLat();
                }
            }

            // Keys map to coordinates as left = min longitude, top = min latitude, right = max
            // longitude, bottom = max latitude.
            rect.put("left", min_lng);
            rect.put("top", min_lat);
            rect.put("right", max_lng);
            rect.put("bottom", max_lat);
        }
    }

    /**
     * Returns the camera target it animates to, or null when the list is null or empty, or the map
     * is not ready. The caller's list is changed by filtering.
     */
    public LatLng addTrailToMap(List<TrailInfo> trails, boolean bShowStartFlag, boolean bShowEndFlag, int iLocateFlag) {
        if (trails != null && trails.size() > 0 && aMap!= null) {
            // Filtering keeps element 0, so the list stays non-empty and the get(0) calls below
            // are safe.
            filterTrailList(trails);

            double lat = trails.get(0).getLat();
            double lng = trails.get(0).getLng();
            LatLng latlng = null;

            int oldstate = trails.get(0).getSportState();
            // Sport state 0 draws in the trail color; any other state draws in grey.
            int color = oldstate==0 ? R.color.map_trail_color : R.color.belsazo_color_middle_grey;
            int oldDotState = 0;

            //轨迹第一个点起
            PolylineOptions option = new PolylineOptions();
            option.zIndex(7);
            option.width(15);
            option.color(mContext.getResources().getColor(color));
            if (trails.get(0).getAccuracy()>60) {
                option.setDottedLine(true);
                oldDotState = 1;
            }
            latlng = new LatLng(lat, lng);
            option.add(latlng);

            int iLastAddIndex = 0;
            for (int i=1; i<trails.size(); i++) {
                boolean bNewLine = false;

                double clat = trails.get(i).getLat();
                double clng = trails.get(i).getLng();
                int newstate = trails.get(i).getSportState();
                latlng = new LatLng(clat, clng);

                option.zIndex(7);
                // Points with accuracy above 60 are drawn dotted. A change in dotted state or
                // sport state ends the current segment.
                int dotState = trails.get(i).getAccuracy()>60 ? 1 : 0;
                if ( dotState!= oldDotState) {
                    oldDotState = dotState;
                    bNewLine = true;
                }

                //点的状态发生变化了
                if(oldstate != newstate) {
                    //发生了变化，就加一下状态
                    oldstate = newstate;
                    bNewLine = true;
                }

                // The point where a change happens goes into both the finished segment and the new
                // one, so segments join without gaps.
                option.add(latlng);
                if (bNewLine) {
                    aMap.addPolyline(option);
                    option = new PolylineOptions();
                    option.zIndex(7);
                    option.width(15);
                    color = newstate==0 ? R.color.map_trail_color : R.color.belsazo_color_middle_grey;
                    option.color(mContext.getResources().getColor(color));
                    option.add(latlng);
                    // The new segment takes its style from point i. Example: states 0,0,1 give a
                    // colored line over points 0 to 2, then a grey line starting at point 2.
                    option.setDottedLine(dotState == 1);

                    iLastAddIndex = i;
                }
            }

            if (iLocateFlag == LOCATE_CENTER_POINT) {
                // latlng here is the last trail point, so the dark overlay centers on the end of
                // the trail.
                addDarkOverLay(latlng);
            }

            // The pending segment is added only if it holds points after the last split. A
            // one-point trail draws no line.
            if (iLastAddIndex < trails.size()-1) {
                aMap.addPolyline(option);
            }

            // 添加一个默认的标志在起点
            BitmapDescriptor startIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.run_start);
            MarkerOptions startMarker = new MarkerOptions();

            LatLng startLatLng = new LatLng(trails.get(0).getLat(), trails.get(0).getLng());
            startMarker.icon(startIcon).position(startLatLng);

            //终点信息
            BitmapDescriptor endIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.run_end);
            MarkerOptions endMarker = new MarkerOptions();
            //终点
            LatLng endLatLng = new LatLng(trails.get(trails.size() - 1).getLat(), trails.get(trails.size() - 1).getLng());
            endMarker.icon(endIcon).position(endLatLng);

            if (bShowStartFlag) aMap.addMarker(startMarker);
            if (bShowEndFlag) aMap.addMarker(endMarker);

            // Other flag values keep the current zoom and aim the camera at the last trail point.
            float zoom = aMap.getCameraPosition().zoom;
            double distance = 0;
            switch (iLocateFlag) {
                case LOCATE_END_POINT:
                    zoom = 16;
                    latlng = endLatLng;
                    break;

                case LOCATE_START_POINT:
                    zoom = 16;
                    latlng = startLatLng;
                    break;

                case LOCATE_CENTER_POINT:
                    HashMap<String, Double> rect = new HashMap<>();
                    getTrailLineRect(trails, rect);
                    double left = rect.get("left");
                    double top = rect.get("top");
                    double right = rect.get("right");
                    double bottom = rect.get("bottom");

                    // Center of the bounding box. Its diagonal distance sets the zoom.
                    latlng = new LatLng((top+bottom)/2, (left+right)/2);
                    distance = util.GetShortDistance(left, top, right, bottom);
                    // Example: a diagonal of 5150 gives 16 - 4 * 4850 / 9700 = 14.
                    if (distance <= 300) {
                        zoom = 16;
                    }else if (distance >= 10000) {
                        zoom = 12;
                    }else {
                        // linear zoom from 16 at 300 down to 12 at 10000
                        zoom = (float)(16.0 + -4.0 * (distance - 300.0) / 9700.0);
                    }
                    break;
            }
            Log.d(TAG, "distance:"+distance +",zoom:"+zoom);

            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,
                    zoom, 0, 0)), 1000, null);
            return latlng;
        }
        return null;
    }

}
