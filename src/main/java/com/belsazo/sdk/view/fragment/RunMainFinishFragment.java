/*
 * Shows the summary of one finished run. It reads the saved record asynchronously, keyed by the
 * uid and start time in the fragment arguments, and fills the stat text views on the UI thread. It
 * then draws the trail on a map for mode 1, or a speed curve from the step file for other modes.
 * Whether a map or a chart exists is decided once in onCreateView from the sport-environment
 * setting and the phone language, so later map and chart calls check for null. captureScreen
 * writes a JPEG of the summary to the activity's share path, using a map screenshot as background
 * when a map exists.
 */
package com.belsazo.sdk.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belsazo.sdk.Config;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.RunDataInfo;
import com.belsazo.sdk.bean.RunStepInfo;
import com.belsazo.sdk.bean.TrailInfo;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.RunGraphHelper;
import com.belsazo.sdk.common.ThreadManager;
import com.belsazo.sdk.common.maps.AMapHelper;
import com.belsazo.sdk.model.database.SettingsHelper;
import com.belsazo.sdk.model.database.SportRecord;
import com.belsazo.sdk.model.database.SportRecordsHelper;
import com.belsazo.sdk.view.activity.RunMainActivity;
import com.belsazo.sdk.view.widget.BesselLineChart;
import com.squareup.leakcanary.RefWatcher;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class RunMainFinishFragment extends BaseFragment implements AMap.OnMapScreenShotListener {
    public static final String TAG = "runMainMap";

    private MapView mapView;
    private AMapHelper mapManager;
    private BesselLineChart paceChart;
    private String trailFileName;
    private String stepFileName;
    private TextView tv_run_record_duration;
    private TextView tv_run_record_distance;
    private TextView tv_run_record_pace;
    private TextView tv_run_record_step;
    private TextView tv_run_record_calorie;
    private TextView tv_run_start_time;
    private View rootView;

    //图形轴上显示的数据的点数减1
    private final int GRAPH_X_AXIS_LINES = 5;

    private AMapHelper getMapManager() {
        return mapManager;
    }

    private String getShareFilename() {
        // Requires the fragment to be attached to a RunMainActivity: with no activity this throws
        // a NullPointerException, and with another host the cast throws a ClassCastException.
        return ((RunMainActivity) getActivity()).getShareFileName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        rootView = v = inflater.inflate(R.layout.fragment_run_main_finish, null, false);
        // An unset setting counts as 1 (map). If it is 1 but the phone language is not Chinese,
        // neither the map nor the chart is created. Both mapManager and paceChart then stay null,
        // so setTrailData and refreshGraph draw nothing.
        int environment = SettingsHelper.getInt("settingSportEnvironment", 1);
        if (environment == 1) {
            if (BelsazoUtil.phoneLanguageIsChinese()) {
                mapView = (MapView) v.findViewById(R.id.mapView_finish);
                mapView.setVisibility(View.VISIBLE);
                mapManager = new AMapHelper(mapView, false);
                // The map view must receive onCreate with the saved state before use; onResume,
                // onPause, onSaveInstanceState and onDestroy below forward the rest of the
                // lifecycle.
                getMapManager().onCreate(savedInstanceState);
            }
        } else
        {
            paceChart = (BesselLineChart) v.findViewById(R.id.linechart_pace);
            paceChart.setVisibility(View.VISIBLE);
        }

        tv_run_record_duration = (TextView) v.findViewById(R.id.tv_run_record_duration);
        tv_run_record_distance = (TextView) v.findViewById(R.id.tv_run_record_distance);
        tv_run_record_pace = (TextView) v.findViewById(R.id.tv_run_record_pace);
        tv_run_record_step = (TextView) v.findViewById(R.id.tv_run_record_step);
        tv_run_record_calorie = (TextView) v.findViewById(R.id.tv_run_record_calorie);
        tv_run_start_time = (TextView) v.findViewById(R.id.tv_run_start_time);

        Logger.i("TT", "RunMainFinishFragment-->onCreateView");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BelsazoUtil.phoneLanguageIsChinese()) {
            if (getMapManager() != null)
                getMapManager().onResume();
        }

        // Runs on every resume, so coming back to this fragment queries the record again and
        // redraws the stats and the trail or graph.
        loadData();
    }
    
    private void loadData(){
    	Bundle args = getArguments();
        if (null != args) {
        	// A missing "uid" or "runStartTime" argument reads as 0, which still builds file names
        	// and runs a query.
        	int mUid = args.getInt("uid");
        	final long runStartTime = args.getLong("runStartTime");
        	// Both files share the key uid_startTime, e.g. uid 7 and start 1500 give
        	// PATH_DOWN_TRAIL + "7_1500.json" and PATH_DOWN_STEP + "7_1500.step"; setTrailData and
        	// refreshGraph read these fields later.
        	trailFileName = Config.PATH_DOWN_TRAIL + mUid + "_" + runStartTime + ".json";
            stepFileName = Config.PATH_DOWN_STEP + mUid + "_" + runStartTime + ".step";
        	if(getActivity() != null){
        		SportRecordsHelper.getInstance().asyncGetRunRecords(getActivity(), mUid, runStartTime, new AsyncOperationListener() {
	                @Override
	                public void onAsyncOperationCompleted(AsyncOperation operation) {
	                    // The result is null when no record matches, and then the views keep their
	                    // previous text.
	                    SportRecord data = (SportRecord) operation.getResult();
	                    if (data != null) {
	                        final long distance = data.getDistance();
	                        // Run time is treated as milliseconds: it is divided by 1000 before
	                        // formatting and pace, so 1,800,000 becomes 1800 seconds.
	                        final long duration = data.getRunTime();
	                        final int steps = data.getStep();
	                        final long calorie = data.getCalorie();
	                        final long startTime = data.getStartTime();
	                        final String pace = FormatUtil.formatSpeed(distance, duration / 1000);
	                        final int mode = data.getMode();
	                        // The query can finish after the fragment has detached, hence the
	                        // activity check; the view updates are posted to the UI thread because
	                        // they touch widgets.
	                        if (getActivity() != null) {
	                            getActivity().runOnUiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                    setRunDistance(FormatUtil.formatDistance(distance));
	                                    setRunDuration(FormatUtil.formatRunTime(duration / 1000));
	                                    setRunStartTime(startTime);
	                                    setRunStep(String.valueOf(steps));
	                                    setRunCalorie(String.valueOf(calorie));
	                                    setRunPace(pace);

	                                    //模式1在地图上显示轨迹
	                                    if (mode == 1)
	                                        setTrailData();
	                                        //其它模式显示速度图形
	                                    else
	                                        refreshGraph(stepFileName);
	                                }
	                            });
	                        }
	                    }
	                }
	            });
        	}
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (BelsazoUtil.phoneLanguageIsChinese()) {
            if (getMapManager() != null)
                getMapManager().onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (BelsazoUtil.phoneLanguageIsChinese()) {
            if (getMapManager() != null)
                getMapManager().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the view and the helper are destroyed, then nulled. A later captureScreen then
        // takes the no-map path, and the lifecycle forwards skip the map.
        if (mapView != null)
            mapView.onDestroy();
        mapView = null;
        if (getMapManager() != null)
            getMapManager().onDestroy();
        mapManager = null;
        
		RefWatcher refWatcher = MixApp.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    /**
     * With a map, the screenshot arrives asynchronously in onMapScreenShot; if the helper exists
     * but has no AMap, nothing is captured. Without a map, onMapScreenShot(null) is called at
     * once, so the plain layout is saved.
     */
    public void captureScreen() {
        if (mapManager != null) {
            if (mapManager.getAMap() != null)
                mapManager.getAMap().getMapScreenShot(this);
        } else
            onMapScreenShot(null);
    }

    /**
     * With a map bitmap, the bitmap becomes the background of R.id.root and that view's drawing
     * cache is saved, so the image holds the map under the stats. With null, the whole window's
     * root view is captured instead.
     */
    private void saveScreen(Bitmap bitmap) {
        View view = rootView.findViewById(R.id.root);
        if (view != null) {
            if (bitmap != null) {
                view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            } else {
                view = view.getRootView();

                Rect frame = new Rect();
                if (getActivity() != null)
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            }

            if (view != null) {
                view.setDrawingCacheEnabled(true);
            }

            // getDrawingCache can return null, and then no file is written.
            Bitmap screen = view.getDrawingCache();
            if (screen != null) {
                Bitmap finalMap = screen;
                String sFileName = getShareFilename();
                try {
                    File file = new File(sFileName);
                    FileOutputStream fos = new FileOutputStream(file);

                    if (fos != null) {
                        // Writes the image as JPEG at quality 90 to the share path, replacing any
                        // file already there.
                        finalMap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (view != null) {
                    // The cache is destroyed and the bitmap recycled after writing, so neither may
                    // be used after this point.
                    view.destroyDrawingCache();
                }

                if (screen != null) {
                    screen.recycle();
                }
            }
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // Screenshot callbacks can arrive after detaching, while saveScreen needs the activity for
        // the share path and resources.
        if (getActivity() != null) {
            saveScreen(bitmap);
        }
    }

    /**
     * Each setter ignores calls made before onCreateView has bound its text view.
     */
    public void setRunDuration(String duration) {
        if (tv_run_record_duration != null) {
            tv_run_record_duration.setText(duration);
        }
    }

    public void setRunDistance(String distance) {
        if (tv_run_record_distance != null) {
            tv_run_record_distance.setText(distance);
        }
    }

    public void setRunPace(String pace) {
        if (tv_run_record_pace != null) {
            tv_run_record_pace.setText(pace);
        }
    }

    public void setRunStep(String step) {
        if (tv_run_record_step != null) {
            tv_run_record_step.setText(step);
        }

    }

    public void setRunStartTime(long runStartTime) {
        if (tv_run_start_time != null) {
            // Formats epoch milliseconds in the device's default locale and time zone, e.g.
            // "2019/03/05 07:30" in that pattern; a new formatter is created on each call.
            SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            Date curDate = new Date(runStartTime);
            String sTime = formatterTime.format(curDate);
            tv_run_start_time.setText(sTime);
        }

    }

    public void setRunCalorie(String calorie) {
        if (tv_run_record_calorie != null) {
            tv_run_record_calorie.setText(calorie);
        }
    }

    private void setTrailData() {
        // Nothing happens when the trail file does not exist.
        if (FileUtils.isFileExist(trailFileName) == true) {
            boolean isCompleted = FileUtils.isTrailFileCompleted(trailFileName);
            if (isCompleted) {
                List<TrailInfo> trailList = JsonHelper.readRunTrailFile(trailFileName);

                if (trailList != null) {
                    if (trailList.size() > 0) {
                        // The trail is drawn only when a map was created, which requires the
                        // Chinese phone language; an empty or unreadable trail list draws nothing.
                        if (BelsazoUtil.phoneLanguageIsChinese()) {
                            if (getMapManager() != null)
                                getMapManager().setTrailOfMap(trailList, true, true);
                        }
                    }
                }
            } else {
                //轨迹文件尚未完整，1s后重试
                ThreadManager.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        // Reschedules itself on the main thread one second later, repeating until
                        // the file reads as complete.
                        setTrailData();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Plots speed against time from the step file. The tick spacing comes from GRAPH_X_AXIS_LINES
     * intervals, the time unit is chosen from that spacing, and the chart is styled and
     * invalidated.
     */
    private void refreshGraph(String stepFileName) {
        if (TextUtils.isEmpty(stepFileName) == false) {
            if (paceChart != null) {
                List<RunStepInfo> runStepList = JsonHelper.readRunStepFile(stepFileName);

                // If the step file cannot be read, the chart keeps whatever it showed before; only
                // an empty speed list clears it below.
                if (runStepList != null) {
                    if (paceChart != null)
                        paceChart.clear();
                    // Colors are ARGB. The shadow uses the line's hue at alpha 0x20 so the area
                    // under the curve stays faint.
                    int lineColor = 0xff8e65e3;
                    int shadowColor = 0x208e65e3;
                    int AxisColor = 0xff4c4b58;
                    int FontColor = 0xff818181;
                    String sXUnit = "";
                    String sYUnit = getResources().getString(R.string.activity_run_record_speed_unit);
                    double mTimeUnit = 1;

                    double dTimeOfSpace = RunGraphHelper.getAxisTimeSpace(runStepList, GRAPH_X_AXIS_LINES);
                    double dTotal = RunGraphHelper.getStepDuration(runStepList);
                    // The unit follows the tick spacing in milliseconds. For example, a spacing of
                    // 90,000 falls in [60000, 3600000), so minutes are used with mTimeUnit 60000,
                    // and a 600,000 ms total is shown as an axis of 10 with ticks every 1.5.
                    if (dTimeOfSpace < 1000) {
                        mTimeUnit = 1;
                        sXUnit = getResources().getString(R.string.millsecond);
                    } else if (dTimeOfSpace < 60000) {
                        mTimeUnit = 1000;
                        sXUnit = getResources().getString(R.string.second);
                    } else if (dTimeOfSpace < 3600000) {
                        mTimeUnit = 60000;
                        sXUnit = getResources().getString(R.string.minute);
                    } else {
                        mTimeUnit = 3600000;
                        sXUnit = getResources().getString(R.string.hour);
                    }

                    // Y holds each speed value and X its time scaled to the chosen unit. The
                    // average is the plain mean of Y shown to two decimals, e.g. 2.0, 3.0 and 4.5
                    // give 3.17.
                    List<RunDataInfo> curPaceList = RunGraphHelper.getSpeedArray(runStepList);
                    if (curPaceList != null && curPaceList.size() > 0) {
                        double[] arrayDataY = new double[curPaceList.size()];
                        double[] arrayDataX = new double[curPaceList.size()];

                        double dAverage = 0;
                        for (int i = 0; i < curPaceList.size(); i++) {
                            arrayDataY[i] = curPaceList.get(i).getdata();
                            dAverage += curPaceList.get(i).getdata();
                            arrayDataX[i] = curPaceList.get(i).getTime() / mTimeUnit;
                        }

                        paceChart.setArrayData(arrayDataY, arrayDataX);
                        dAverage = dAverage / (curPaceList.size() > 0 ? curPaceList.size() : 1);
                        String sAverage = getResources().getString(R.string.activity_run_record_data_analyse_average) + String.format("%.2f", dAverage);

                        // Dimension resources come back in pixels and are truncated to int.
                        int mFontSize = (int) getResources().getDimension(R.dimen.text_size_chart);
                        int mWidth = (int) getResources().getDimension(R.dimen.bassel_width_chart);
                        int mAxisWidth = (int) getResources().getDimension(R.dimen.axis_width_chart);

                        paceChart.setXAxisData(dTotal / mTimeUnit, dTimeOfSpace / mTimeUnit);
                        paceChart.setXAxisUnit(sXUnit);
                        paceChart.setYAxisUnit(sYUnit);
                        paceChart.setLineColor(lineColor);
                        paceChart.setAxisColor(AxisColor);
                        paceChart.setFontColor(FontColor);
                        paceChart.setShadowColor(shadowColor);
                        paceChart.setTextSize(mFontSize);
                        paceChart.setBesselLineMode(true);
                        paceChart.setBesselLineWidth(mWidth);
                        paceChart.setAxisLineWidth(mAxisWidth);
                        paceChart.setAverageString(sAverage);

                        // Redraws after all data and style setters so the chart draws with its new
                        // data and style.
                        paceChart.invalidate();
                    } else {
                        // An empty speed list clears the chart's data so no stale curve remains.
                        paceChart.setArrayData(null, null);
                        paceChart.invalidate();
                    }

                }
            }
        }

    }
}
