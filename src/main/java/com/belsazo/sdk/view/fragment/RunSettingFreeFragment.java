/*
 * Free-run page that shows only the last run's distance through a format string from resources;
 * setLastRunDistance may be called before or after the view exists.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.sdk.BaseFragment;
import com.belsazo.sdk.R;

/**
 * 设置跑步模式：自由模式
 */
public class RunSettingFreeFragment extends BaseFragment {
    
    private TextView tv_last_distance;
    /**
     * Kept so onCreateView can show a distance set before the view was created; it is 0 until set.
     */
    private float distance;
    
    public RunSettingFreeFragment() {
        setPageName("RunSettingFreeFragment");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_setting_free, container, false);
        tv_last_distance = (TextView) view.findViewById(R.id.tv_last_distance);
        
        String text = String.format(getResources().getString(R.string.fm_run_free_last_distance_format), distance);
        tv_last_distance.setText(text);
        
        return view;
    }
    
    public void setLastRunDistance(float distance) {
        this.distance = distance;
        
        // Before onCreateView the text view is still null, so only the field is stored and the
        // text is filled in once the view is created.
        if (tv_last_distance != null) {
            String text = String.format(getActivity().getResources().getString(R.string.fm_run_free_last_distance_format), distance);
            tv_last_distance.setText(text);
        }
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
