/*
 * Shows the voice prompt settings: a master switch plus tone, time interval and distance interval
 * rows whose summaries come from indices in the user config. Turning the switch saves it and
 * reloads, which hides or shows the other rows. Row clicks open SettingSiriToneActivity or
 * SettingSiriFrequencyActivity with a "basedby" extra; those screens write the new index to the
 * user config and finish, and onResume here reloads the summaries.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belsazo.sdk.view.SettingItem;

public class SettingSiriActivity extends BaseActivity {
    private SettingItem itemSiri;
    private SettingItem itemSiriTone;
    private SettingItem itemSiriTimeIndex;
    private SettingItem itemSiriDistanceIndex;
    private SettingItem siriBaseOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_siri);
        setPageName("SettingSiriActivity");

        init();
    }

    private void init()
    {
        initViews();

        loadSetting();
    }

    private void initViews()
    {
        itemSiri = (SettingItem) findViewById(R.id.siri);
        itemSiriTone = (SettingItem) findViewById(R.id.tone);
        itemSiriTimeIndex = (SettingItem) findViewById(R.id.time);
        itemSiriDistanceIndex = (SettingItem) findViewById(R.id.distance);
        siriBaseOn = (SettingItem) findViewById(R.id.siriBaseOn);
        // Saving before reloading is needed because loadSetting reads getEnableSiri from the
        // config, not from the switch, so the rows follow the new state only once it is stored.
        itemSiri.setOnSwitchClickListener(new SettingItem.OnSwitchClickListener() {
            @Override
            public void onClick() {
                saveSetting();

                loadSetting();
            }
        });
    }

    @Override
    protected void onResume() {
        loadSetting();

        super.onResume();
    }

    /**
     * Index 0 gives the male tone; 1 and every other value give the female tone.
     */
    private int getSiriToneId()
    {
        int id = R.string.male_tone;

        switch (myconfig.getUserConfig().getSiriToneType()) {
            case 0:
                id = R.string.male_tone;
                break;
            case 1:
            default:
                id = R.string.female_tone;
                break;
        }

        return id;
    }

    /**
     * Maps the time index to its label: 1 to 4 are one, five, ten and fifteen minutes, and 0 or
     * any other value, such as 5, shows close; this order matches the indices
     * SettingSiriFrequencyActivity assigns.
     */
    private int getSiriTimeId()
    {
        int id = R.string.one_minutes;

        switch (myconfig.getUserConfig().getSiriTimeIndex()) {
            case 1:
                id = R.string.one_minutes;
                break;
            case 2:
                id = R.string.five_minutes;
                break;
            case 3:
                id = R.string.ten_minutes;
                break;
            case 4:
                id = R.string.fifteen_minutes;
                break;
            case 0:
            default:
                id = R.string.close;
                break;
        }

        return id;
    }

    /**
     * 1 to 3 are a quarter, half and one km; 0 or any other value shows close, so the one_km start
     * value is always overwritten by the switch.
     */
    private int getSiriDistanceId()
    {
        int id = R.string.one_km;

        switch (myconfig.getUserConfig().getSiriDistanceIndex()) {
            case 1:
                id = R.string.quarter_km;
                break;
            case 2:
                id = R.string.half_km;
                break;
            case 3:
                id = R.string.one_km;
                break;
            case 0:
            default:
                id = R.string.close;
                break;
        }

        return id;
    }

    private void loadSetting()
    {
        itemSiri.setState(myconfig.getUserConfig().getEnableSiri());

        itemSiriTone.setSummary(getResources().getString(getSiriToneId()));
        itemSiriTimeIndex.setSummary(getResources().getString(getSiriTimeId()));
        itemSiriDistanceIndex.setSummary(getResources().getString(getSiriDistanceId()));

        // All four detail rows are hidden while prompts are off, leaving only the switch.
        if (myconfig.getUserConfig().getEnableSiri()) {
            itemSiriTone.setVisibility(View.VISIBLE);
            itemSiriDistanceIndex.setVisibility(View.VISIBLE);
            itemSiriTimeIndex.setVisibility(View.VISIBLE);
            siriBaseOn.setVisibility(View.VISIBLE);
        } else {
            itemSiriTone.setVisibility(View.GONE);
            itemSiriDistanceIndex.setVisibility(View.GONE);
            itemSiriTimeIndex.setVisibility(View.GONE);
            siriBaseOn.setVisibility(View.GONE);
        }
    }

    private void saveSetting()
    {
        // Only the enable flag is saved here; tone and interval indices are set by their own
        // screens.
        myconfig.getUserConfig().setEnableSiri(itemSiri.getState());

        myconfig.getUserConfig().saveUserConfig();
    }

    @Override
    protected void onPause() {
        saveSetting();

        super.onPause();
    }

    private void startSiriToneActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, SettingSiriToneActivity.class);
        startActivity(intent);
    }

    private void startSiriTimeFrequencyActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, SettingSiriFrequencyActivity.class);
        // The "basedby" value has to be "time" or "distance", the two strings
        // SettingSiriFrequencyActivity checks.
        intent.putExtra("basedby", "time");
        startActivity(intent);
    }

    private void startSiriDistanceFrequencyActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, SettingSiriFrequencyActivity.class);
        intent.putExtra("basedby", "distance");
        startActivity(intent);
    }

    public void myClickHandler(View v) {
        switch(v.getId()) {
            case R.id.distance:
                startSiriDistanceFrequencyActivity();
                break;
            case R.id.time:
                startSiriTimeFrequencyActivity();
                break;
            case R.id.tone:
                startSiriToneActivity();
                break;
        }
    }
}
