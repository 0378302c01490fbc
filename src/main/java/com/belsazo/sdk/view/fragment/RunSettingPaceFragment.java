/*
 * Pace page of the run target setting. It inflates its layout, hands the chart to the base class
 * through mChart and draws speed bars from mList. It then builds a wheel of 190 to 780 seconds in
 * 10-second steps and preselects the item taken from the chart's average.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsazo.sdk.R;
import com.belsazo.sdk.view.widget.DynamicTargetChart;
import com.belsazo.sdk.view.AbstractWheel;

/**
 * 设置跑步模式：配速
 */
public class RunSettingPaceFragment extends RunSettingBaseFragment {
    
    public RunSettingPaceFragment() {
        setPageName("RunSettingPaceFragment");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_setting_pace, container, false);
        
        // 设置柱状图的数值
        DynamicTargetChart chart = (DynamicTargetChart) view.findViewById(R.id.target_chart_distance);
        mChart = chart;
        // Bars and target hold speeds here; setDefaultWheelIndex turns the average back into
        // seconds before picking the item.
        refreshBarChart(mList, mChart, SETTING_TYPE_PACE);
        
        // 设置滚轮的配置
        AbstractWheel wheel = (AbstractWheel) view.findViewById(R.id.wheelspinner_target);
        initWheel(chart, wheel, SETTING_TYPE_PACE);
        
        // 设置默认值
        setDefaultWheelIndex(chart, wheel, SETTING_TYPE_PACE);
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
