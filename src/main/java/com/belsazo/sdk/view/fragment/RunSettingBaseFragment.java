/*
 * Lets a run target be picked for one of four modes (distance, time, pace, calorie) and shows it
 * against recent runs. A subclass stores its DynamicTargetChart in mChart and calls three methods
 * in order. First, refreshBarChart with mList fills fourteen bars. Next, initWheel builds the
 * wheel labels and listeners. Last, setDefaultWheelIndex reads the chart's average, so the chart
 * must already be filled. getValueByIndex and getIndexByValue map between wheel positions and
 * target values, and setTargetValue puts the chosen value into the chart, where getTaskObject
 * reads it back. Pace is kept in the chart as a speed, 1000 divided by seconds, so it is converted
 * on the way in and on the way out.
 */
package com.belsazo.sdk.view.fragment;

import com.belsazo.sdk.BaseFragment;
import com.belsazo.sdk.R;
import com.belsazo.sdk.adapter.ArrayWheelAdapter;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.view.AbstractWheel;
import com.belsazo.sdk.view.OnWheelScrollListener;
import com.belsazo.sdk.view.widget.DynamicTargetChart;

import java.util.List;

/**
 * 设置跑步模式的基类 这里是总类
 */
public class RunSettingBaseFragment extends BaseFragment {
    /** 设置模式：距离 */
    protected final int SETTING_TYPE_DISTANCE = 0;
    /** 设置模式：时间 */
    protected final int SETTING_TYPE_TIME = 1;
    /** 设置模式：配速 */
    protected final int SETTING_TYPE_PACE = 2;
    /** 设置模式：卡路里 */
    protected final int SETTING_TYPE_CALORIE = 3;
    
    /**
     * Chart of the current page, set by the subclass in onCreateView; getTaskObject returns 0
     * while it is null.
     */
    protected DynamicTargetChart mChart;
    /**
     * Run records drawn as bars; the subclasses read it only in onCreateView, so setRunLogInfoList
     * must be called before the view is created for the bars to show these runs.
     */
    protected List<RunLogInfo> mList;
    
    protected DynamicTargetChart getChart() {
        return mChart;
    }
    
    public void setRunLogInfoList(List<RunLogInfo> list) {
        this.mList = list;
    }
    
    /** 刷新柱状图 */
    protected void refreshBarChart(List<RunLogInfo> list, DynamicTargetChart chart, int type) {
        if (chart != null) {
            // Fourteen bars all start at 0, so slots with no run stay empty.
            double[] datas = new double[14];
            for (int i = 0; i < datas.length; i++) {
                datas[i] = 0;
            }
            
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        // Entry i fills slot 13 - i, so list entry 0 is the rightmost bar; with
                        // three runs, slots 13, 12 and 11 are filled and slots 0 to 10 stay at 0.
                        int iIndex = datas.length - 1 - i;
                        switch (type) {
                            case SETTING_TYPE_DISTANCE:
                                datas[iIndex] += list.get(i).getDistance();
                                break;
                            case SETTING_TYPE_TIME:
                                // Run time is divided by 1000, the seconds scale that
                                // getValueByIndex uses for time targets.
                                datas[iIndex] += list.get(i).getRunTime() / 1000;
                                break;
                            case SETTING_TYPE_PACE:
                                // Pace bars hold a speed, distance times 1000 over run time, the
                                // same form setTargetValue stores; a run with zero run time keeps
                                // 0 instead of dividing by zero.
                                datas[iIndex] = 0;
                                if (list.get(i).getRunTime() > 0) {
                                    datas[iIndex] = list.get(i).getDistance() * 1000.0 / list.get(i).getRunTime();
                                }
                                break;
                            case SETTING_TYPE_CALORIE:
                                datas[iIndex] += list.get(i).getCalorie();
                                break;
                        }
                    }
                }
            }
            
            int textSize = (int) getResources().getDimension(R.dimen.text_size_chart);
            chart.setTargetColor(0xFFFF8B22);
            chart.setColorHLine(0xFF848389);
            chart.setColorVLine(0x5072707E);
            chart.setTextSize(textSize);
            chart.setBestValueTitle(getString(R.string.activity_run_setting_best));
            chart.setAverageValueTitle(getString(R.string.activity_run_setting_average));
            chart.setArrayData(datas);
            // Runs after setArrayData because the best and average strings are read back from the
            // values just set.
            setChartBestAndAverageStringValue(chart, type);
        }
    }
    
    /** 设置底部最佳和平均的值 */
    protected void setChartBestAndAverageStringValue(DynamicTargetChart chart, int type) {
        if (chart != null) {
            double best = chart.getBest();
            double average = chart.getAverage();
            switch (type) {
                case SETTING_TYPE_DISTANCE:
                    // Distance is shown divided by 1000 with two decimals, so 5230 becomes "5.23".
                    chart.setBestValueString(String.format("%.2f", best / 1000.0));
                    chart.setAverageValueString(String.format("%.2f", average / 1000.0));
                    break;
                case SETTING_TYPE_TIME:
                    chart.setBestValueString(FormatUtil.formatRunTime((long) best));
                    chart.setAverageValueString(FormatUtil.formatRunTime((long) average));
                    break;
                case SETTING_TYPE_PACE:
                    // For pace, best and average are speeds and go to formatSpeed as they are.
                    chart.setBestValueString(FormatUtil.formatSpeed(best));
                    chart.setAverageValueString(FormatUtil.formatSpeed(average));
                    break;
                case SETTING_TYPE_CALORIE:
                    chart.setBestValueString(String.format("%.2f", best));
                    chart.setAverageValueString(String.format("%.2f", average));
                    break;
            }
        }
    }
    
    /** 根据模式返回相应滚轮的项数 */
    protected int getItemsByType(int type) {
        // Item counts match the ranges in getValueByIndex: 84 steps of 500 reach 42000, 50 steps
        // of 10 minutes reach 500 minutes, 60 steps of 10 seconds run from 190 to 780, and 50
        // steps of 50 reach 2500; any other type gives 0.
        int iLen = 0;
        switch (type) {
            case SETTING_TYPE_DISTANCE:
                iLen = 84;
                break;
            case SETTING_TYPE_TIME:
                iLen = 50;
                break;
            case SETTING_TYPE_PACE:
                iLen = 60;
                break;
            case SETTING_TYPE_CALORIE:
                iLen = 50;
                break;
        }
        return iLen;
    }
    
    /** 根据index获取相应的值 */
    protected int getValueByIndex(int iIndex, int type) {
        int value = 0;
        switch (type) {
            case SETTING_TYPE_DISTANCE:
                // 500 ~ 42000间，间隔500
                value = (iIndex + 1) * 500;
                break;
            case SETTING_TYPE_TIME:
                // 10 ~ 500分钟,间隔10分钟
                value = ((iIndex + 1) * 10) * 60;
                break;
            case SETTING_TYPE_PACE:
                // 190 ~ 780秒，间隔10秒
                value = ((iIndex + 1) * 10) + 180;
                break;
            case SETTING_TYPE_CALORIE:
                // 50 ~ 2500卡路里，间隔50
                value = (iIndex + 1) * 50;
                break;
        }
        
        return value;
    }
    
    /** 根据value返回index */
    protected int getIndexByValue(int type, int value) {
        // Inverse of getValueByIndex using integer division, so a value between steps goes to the
        // step below; a distance of 5230 gives 10 - 1 = 9, whose value is 5000.
        int iIndex = 0;
        switch (type) {
            case SETTING_TYPE_DISTANCE:
                iIndex = value / 500 - 1;
                break;
            case SETTING_TYPE_TIME:
                iIndex = value / 600 - 1;
                break;
            case SETTING_TYPE_PACE:
                // Pace 300 gives 120 / 10 - 1 = 11, which maps back to 300.
                iIndex = (value - 180) / 10 - 1;
                break;
            case SETTING_TYPE_CALORIE:
                iIndex = value / 50 - 1;
                break;
        }
        
        // Clamping keeps the index on the wheel: a value below the first step, such as an average
        // of 0 with no runs, gives index 0, and a value past the last step gives the last item.
        if (iIndex < 0) {
            iIndex = 0;
        } else if (iIndex >= getItemsByType(type)) {
            iIndex = getItemsByType(type) - 1;
        }
        
        return iIndex;
    }
    
    /** 设置目标值 */
    protected void setTargetValue(DynamicTargetChart chart, int iIndex, int type) {
        if (chart != null) {
            double targetValue = getValueByIndex(iIndex, type);
            if (type == SETTING_TYPE_PACE) {
                // 配速要转换成速度来存储
                targetValue = 1000.0 / targetValue;
            }
            chart.setTarget(targetValue);
        }
    }
    
    /** 初始化滚轮的配置 */
    protected void initWheel(final DynamicTargetChart chart, AbstractWheel wheel, final int type) {
        if (chart != null && wheel != null) {
            // 初始化滚轮
            int iLen = getItemsByType(type);
            
            // The number of values for wheel  
            String[] values_distance = new String[iLen];
            
            for (int i = 0; i < iLen; i++) {
                int value = getValueByIndex(i, type);
                switch (type) {
                    case SETTING_TYPE_DISTANCE:
                        // Distance is shown divided by 1000 with one decimal, so 500 becomes
                        // "0.5".
                        values_distance[i] = String.format("%.1f", value / 1000F);
                        break;
                    case SETTING_TYPE_TIME:
                        values_distance[i] = FormatUtil.formatRunTime(value);
                        break;
                    case SETTING_TYPE_PACE:
                        values_distance[i] = FormatUtil.formatRunTargetPace(value);
                        break;
                    case SETTING_TYPE_CALORIE:
                        values_distance[i] = String.format("%d", value);
                        break;
                }
            }
            
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(chart.getContext(), values_distance);
            adapter.setTextColor(0xFFFA8E21);
            int textSize = getResources().getDimensionPixelSize(R.dimen.run_setting_wheel_size);
            adapter.setTextSize(textSize);
            wheel.setViewAdapter(adapter);
            
            // A value change and the end of a scroll both move the chart target to the current
            // item, so the chart follows the wheel while it turns.
            wheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }
                
                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    setTargetValue(chart, wheel.getCurrentItem(), type);
                }
                
                @Override
                public void onScrollingValueChanged(AbstractWheel wheel) {
                    setTargetValue(chart, wheel.getCurrentItem(), type);
                }
            });
            
        }
    }
    
    /** 设置滚轮默认项 */
    protected void setDefaultWheelIndex(DynamicTargetChart chart, AbstractWheel wheel, int type) {
        if (chart != null && wheel != null) {
            // 先用平均值作为默认值
            double average = chart.getAverage();
            // The pace average is a speed, and 1000 / speed turns it back into seconds: 3.33 gives
            // about 300, then 300 after the cast, then index 11. An average of 0 is left at 0 and
            // clamps to index 0.
            if (type == SETTING_TYPE_PACE && average > 0) {
                average = 1000.0 / average;
            }
            int iDefaultIndex = getIndexByValue(type, (int) average);
            
            // 设置默认值
            wheel.setCurrentItem(iDefaultIndex, false);
            // The target is also set here, so the chart has a target before the user touches the
            // wheel.
            setTargetValue(chart, iDefaultIndex, type);
        }
    }
    
    public long getTaskObject() {
        // The target is truncated to a long; for pace it is the stored speed, not seconds.
        return getChart() == null ? 0 : (long) getChart().getTarget();
    }
}
