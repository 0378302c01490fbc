/*
 * Shows one run on an AMap map together with text fields for duration, distance, pace, steps and
 * calories; the map is only built when the phone language is Chinese. On every resume,
 * setTrailData reads all stored trail points for the uid and runStartTime passed in the arguments,
 * converts them to TrailInfo, draws them on the UI thread and remembers the last one in
 * mLastTrailInfo. The host then calls refreshMapTrail with live points, which appends the newest
 * segment from TrailManager and carries the running distance in dTrailDistance. The setters only
 * write text, and the music button asks the host, through fragmentBack, to destroy this fragment.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.TrailInfo;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.maps.AMapHelper;
import com.belsazo.sdk.common.maps.TrailManager;
import com.belsazo.sdk.model.database.SportRecordsHelper;
import com.belsazo.sdk.model.database.TrailPoint;
import com.belsazo.sdk.view.activity.BaseActivity;
import com.squareup.leakcanary.RefWatcher;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页运动地图模式显示
 */
public class RunMainMapFragment extends BaseFragment{
    public static final String TAG = "runMainMap";

    /**
     * Stays null for non-Chinese languages, so map calls below check it first.
     */
    private AMapHelper mapManager;
    private MapView mapView;//地图

    /**
     * Set by the host through setFragmentBack and cleared in onDestroy; without it the button tap
     * does nothing.
     */
    private RunMainMapFragmentBack fragmentBack;
    public interface RunMainMapFragmentBack{
        void destroyMapFragment();//销毁该Fragment
    }
    public void setFragmentBack(RunMainMapFragmentBack fragmentBack) {
        this.fragmentBack = fragmentBack;
    }

    /**
     * Its time is the reference in refreshMapTrail for skipping a repeated point and for dropping
     * a segment that does not join the drawn trail; it holds copied values, not a shared object.
     */
    private TrailInfo mLastTrailInfo = null;//地图上显示的最后一个有效点
    private List<TrailInfo> trailInfoList;//轨迹点集合

    /**
     * Becomes true after the first drawing; refreshMapTrail passes its negation as the second
     * argument of addTrailToMap.
     */
    private boolean bShowStartedPoint;//轨迹跟踪开始了
    /**
     * Each addTrailToMap call gets this value as its third argument and its result replaces it, so
     * it runs as a total; the full redraw in setTrailData restarts it from 0.
     */
    private double dTrailDistance;//有效的路径距离

    //TextView
    private TextView tv_toolbar_title;//标题
    private TextView tv_run_duration, tv_run_distance, tv_run_pace, tv_run_step, tv_run_calorie;//运动状态

    private ImageView btn_nav_music;

    public RunMainMapFragment(){
        clear();
        setPageName("RunMainMapFragment");
    }
    /**
     * 获取地图控制类对象
     */
    private AMapHelper getMapManager() {
        return mapManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_run_main_map, null, false);
        // For other languages mapView and mapManager stay null and only the text views are set up.
        if (BelsazoUtil.phoneLanguageIsChinese()){
            mapView = (MapView) contentView.findViewById(R.id.mapView);
            mapView.setVisibility(View.VISIBLE);
            //新建一个地图控制类对象
            mapManager = new AMapHelper(mapView, false);
            //管理地图的生命周期
            getMapManager().onCreate(savedInstanceState);
        }

        tv_run_duration = (TextView) contentView.findViewById(R.id.tv_run_duration);
        tv_run_distance = (TextView) contentView.findViewById(R.id.tv_run_distance);
        tv_run_pace = (TextView) contentView.findViewById(R.id.tv_run_pace);
        tv_run_step = (TextView) contentView.findViewById(R.id.tv_run_step);
        tv_run_calorie = (TextView) contentView.findViewById(R.id.tv_run_calorie);
        btn_nav_music = (ImageView) contentView.findViewById(R.id.btn_nav_music);
        tv_toolbar_title = (TextView) contentView.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(R.string.app_name);

        // Kept in a field so onDestroy can drop the reference.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentBack != null)
                    fragmentBack.destroyMapFragment();
            }
        };
        btn_nav_music.setOnClickListener(clickListener);

        return contentView;
    }
    private View.OnClickListener clickListener;

    /**
     * The map resumes before the trail is reloaded, so the redraw from the database happens on a
     * live map each time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (BelsazoUtil.phoneLanguageIsChinese() && getMapManager() != null)
        getMapManager().onResume();

        //初始化地图的数据
        setTrailData();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (BelsazoUtil.phoneLanguageIsChinese() && getMapManager() != null)
        getMapManager().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Callbacks and trail data are dropped before the map, and clearTrail runs before the
        // manager's own onDestroy.
        fragmentBack = null;
        clickListener = null;
        //地图相关变量
        if (trailInfoList != null) trailInfoList.clear();
        trailInfoList = null;
        mLastTrailInfo = null;

        if (getMapManager() != null) {
            getMapManager().clearTrail();
            getMapManager().onDestroy();
        }
        mapManager = null;
        if (mapView != null)
            mapView.onDestroy();
        mapView = null;

        //检测内存泄露处理操作
        RefWatcher refWatcher = MixApp.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //管理地图的生命周期，传递数据到地图
        if (BelsazoUtil.phoneLanguageIsChinese() && getMapManager() != null)
        getMapManager().onSaveInstanceState(outState);
    }

    /**
     * 初始化数据
     */
    private void clear(){
        //地图相关变量
        mLastTrailInfo = null;

        // The constructor is the only shown caller, so a resume does not reset these values.
        bShowStartedPoint = false;
        dTrailDistance = 0;//总路径距离

    }

    /**
     * 设置轨迹数据
     */
    private void setTrailData() {
        //地图相关变量
        if (BelsazoUtil.phoneLanguageIsChinese()) {
            // Map language with no manager stops here; other languages still load points and set
            // mLastTrailInfo without drawing.
            if (getMapManager() == null) return;
            getMapManager().clearTrail();
        }

        // Without arguments nothing loads; a missing key makes getInt and getLong return 0.
        Bundle bundle = getArguments();
        if (bundle == null) return;
        int uid = bundle.getInt("uid");
        long runStartTime = bundle.getLong("runStartTime");

        if (getActivity() == null) return;
        // The query runs asynchronously, so drawing is posted with runOnUiThread, and the fragment
        // may be detached by the time the result arrives.
        SportRecordsHelper.getInstance().asyncGetAllTrailPoint(getActivity(), uid, runStartTime, new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                List<TrailPoint> trailPointList = (List<TrailPoint>) operation.getResult();
                // A null or empty result draws nothing, leaving the trail cleared above empty.
                if (trailPointList != null && trailPointList.size() > 0){
                    // The list is reused across resumes and emptied before refilling, so points
                    // are not doubled.
                    if (trailInfoList == null){
                        trailInfoList = new ArrayList<TrailInfo>();
                    }
                    else
                        trailInfoList.clear();
                    for (TrailPoint trailPoint : trailPointList){
                        TrailInfo trailInfo = new TrailInfo();
                        trailInfo.setTime(trailPoint.getTime());
                        trailInfo.setSportState(trailPoint.getSportState());
                        trailInfo.setType(trailPoint.getType());
                        trailInfo.setLat(trailPoint.getLat());
                        trailInfo.setLng(trailPoint.getLng());
                        trailInfo.setUsed(true);
                        trailInfoList.add(trailInfo);
                    }
                    // When the activity is gone the list is still filled but nothing is drawn.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy may have nulled the list before this runnable runs.
                                if (trailInfoList == null) return;
                                if (BelsazoUtil.phoneLanguageIsChinese() && getMapManager() != null) {
                                    // Full redraw from the whole list with a starting distance of
                                    // 0.
                                    dTrailDistance = getMapManager().addTrailToMap(trailInfoList, true, 0, true);
                                }
                                if (trailInfoList.size() > 0){
                                    // Only filled when empty, so after the first load a later
                                    // resume keeps the point last stored by refreshMapTrail; e.g.
                                    // a first load of 10 points copies point 10.
                                    if (mLastTrailInfo == null){
                                        int size = trailInfoList.size();
                                        TrailInfo lastTrail = trailInfoList.get(size - 1);

                                        mLastTrailInfo = new TrailInfo();
                                        if (lastTrail != null){
                                            mLastTrailInfo.setTime(lastTrail.getTime());
                                            mLastTrailInfo.setType(lastTrail.getType());
                                            mLastTrailInfo.setSportState(lastTrail.getSportState());
                                            mLastTrailInfo.setUsed(lastTrail.getUsed());
                                            mLastTrailInfo.setLng(lastTrail.getLng());
                                            mLastTrailInfo.setLat(lastTrail.getLat());
                                            mLastTrailInfo.setAccuracy(lastTrail.getAccuracy());
                                        }
                                    }

                                    bShowStartedPoint = true;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 定位到最新位置
     * @param trailInfo 最新位置点
     * @param bAnimateCamera 是否动态移动
     * @param bShowLocationPos 是否要加上蓝点
     */
    public void relocateLastPos(TrailInfo trailInfo, boolean bAnimateCamera, boolean bShowLocationPos){
        // A null point is ignored.
        if (trailInfo == null) return;//跳出判断

        if (BelsazoUtil.phoneLanguageIsChinese()) {
            LatLng pos = new LatLng(trailInfo.getLat(), trailInfo.getLng());
            if (getMapManager() != null)
                getMapManager().relocatePosition(pos, bAnimateCamera, bShowLocationPos);
        }
    }

    /**
     * 设置运动状态
     */
    public void setRunDuration(String duration){
        // These setters drop the text when called before onCreateView has found the views.
        if (tv_run_duration != null) tv_run_duration.setText(duration);
    }

    public void setRunDistance(String distance){
        if (tv_run_distance != null) tv_run_distance.setText(distance);
    }

    public void setRunSpeed(String pace){
        if (tv_run_pace != null) tv_run_pace.setText(pace);
    }

    public void setRunStep(String step){
        if (tv_run_step != null) tv_run_step.setText(step);
    }

    public void setRunCalorie(String calorie){
        if (tv_run_calorie != null) tv_run_calorie.setText(calorie);
    }

    /**
     * 刷新地图轨迹跟踪
     */
    public void refreshMapTrail(TrailInfo trailInfo){
        // For non-Chinese languages there is no manager, so nothing, not even mLastTrailInfo, is
        // updated.
        if (getMapManager() == null) return;

        // The cast needs the host to be a BaseActivity; a null point with no activity falls
        // through to the branches below.
        if (trailInfo == null && getActivity() != null){
            ((BaseActivity) getActivity()).showErrorMsg(21, null);
        } else if (TrailManager.getInstance().getPointUsed() <= 0) {//尚无有效轨迹点
            if (trailInfo != null) {
                //地图动态定位
                relocateLastPos(trailInfo, false, true);
            }
        } else{
            // The passed point is not drawn here; the segment always comes from TrailManager's
            // last two used points.
            TrailInfo lastSecondInfo = TrailManager.getInstance().getLastUsedSecondPoint();
            TrailInfo lastInfo = TrailManager.getInstance().getLastUsedPoint();
            if (lastInfo != null){//同一个点不使用
                // With nothing drawn yet, no segment is added; the point is only recorded below so
                // the next call has a reference.
                if (mLastTrailInfo != null) {
                    // Same time means no new point, so only the camera moves.
                    if (mLastTrailInfo.getTime() == lastInfo.getTime()) {
                        relocateLastPos(lastInfo, false, true);
                        return;
                    }

                    List<TrailInfo> list = new ArrayList<>();
                    if (lastSecondInfo != null) {
                        // The segment is kept only when the last drawn point is not newer than its
                        // start: drawn at 105 with points 105 and 110 gives a 105 to 110 segment,
                        // drawn at 108 gives an empty list.
                        if (mLastTrailInfo.getTime() <= lastSecondInfo.getTime()) {//把不连续部分过滤
                            list.add(lastSecondInfo);
                            list.add(lastInfo);
                        }
                    }
                    //往地图添加经纬度点
                    if (BelsazoUtil.phoneLanguageIsChinese()) {
                        // The list may be empty here; the returned distance still replaces the
                        // total.
                        dTrailDistance = getMapManager().addTrailToMap(list, !bShowStartedPoint, dTrailDistance, true);

                        //地图动态定位
                        LatLng pos = new LatLng(lastInfo.getLat(), lastInfo.getLng());
                        relocateLastPos(lastInfo, false, true);
                        // Runs after the camera move so the location dot sits on the newest point.
                        getMapManager().forceShowLocationPoint(pos);
                    }
                    // Set once a drawing was made, so a later drawing never adds a second start
                    // marker.
                    bShowStartedPoint = true;
                }

                if (lastInfo != null){
                    if (mLastTrailInfo == null) {
                        mLastTrailInfo = new TrailInfo();
                    }
                    // Values are copied field by field, so changes to TrailManager's object do not
                    // alter this reference.
                    mLastTrailInfo.setTime(lastInfo.getTime());
                    mLastTrailInfo.setType(lastInfo.getType());
                    mLastTrailInfo.setSportState(lastInfo.getSportState());
                    mLastTrailInfo.setUsed(lastInfo.getUsed());
                    mLastTrailInfo.setLng(lastInfo.getLng());
                    mLastTrailInfo.setLat(lastInfo.getLat());
                    mLastTrailInfo.setAccuracy(lastInfo.getAccuracy());
                }
            }
        }
    }
}
