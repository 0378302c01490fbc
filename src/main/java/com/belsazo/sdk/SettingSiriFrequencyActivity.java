/*
 * Lets the user pick how often voice prompts play, by time or by distance according to the
 * "basedby" extra; only the matching radio group is made visible. The stored index checks the
 * button at that child position, and a new choice writes its index to the user config and closes
 * the screen, so SettingSiriActivity shows it on resume.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsazo.sdk.view.TitleBar;

/**
 *  Siri 播报频率设置
 *
 */
public class SettingSiriFrequencyActivity extends BaseActivity {
	private String frequencyType;
	private TitleBar mTitleBar;
	private RadioGroup radiogroup_siri_time_frequency;
	private RadioGroup radiogroup_siri_distance_frequency;
	private int time_frequency_index;
	private int distance_frequency_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_siri_frequency);
		setPageName("SettingSiriFrequencyActivity");
		Intent intent = getIntent();
		frequencyType = intent.getStringExtra("basedby");
		initViews();
	}

	private void initViews() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		radiogroup_siri_time_frequency = (RadioGroup) findViewById(R.id.radiogroup_siri_time_frequency);
		radiogroup_siri_distance_frequency = (RadioGroup) findViewById(R.id.radiogroup_siri_distance_frequency);
		// Any other extra value leaves both groups as the layout sets them and attaches no
		// listener.
		if (frequencyType.equals("time")) {
			radiogroup_siri_time_frequency.setVisibility(View.VISIBLE);
			mTitleBar.setTitle(getString(R.string.siri_frequency_per_time));
			((RadioButton) radiogroup_siri_time_frequency
					.getChildAt(myconfig.getUserConfig().getSiriTimeIndex()))
					.setChecked(true);
			// The listener is attached after the stored choice is checked, so that initial check
			// neither saves nor finishes; the buttons must stay in the layout order of the indices
			// set here (close 0, one 1, five 2, ten 3, fifteen 4), since the stored index is used
			// as a child position.
			radiogroup_siri_time_frequency
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup rg, int which) {
							switch (which) {
							case R.id.radio_time_close:
								time_frequency_index = 0;
								break;
							case R.id.radio_one_minutes:
								time_frequency_index = 1;
								break;
							case R.id.radio_five_minutes:
								time_frequency_index = 2;
								break;
							case R.id.radio_ten_minutes:
								time_frequency_index = 3;
								break;
							case R.id.radio_fifteen_minutes:
								time_frequency_index = 4;
								break;
							// An unlisted id keeps the previous field value, which is 0 before any
							// choice on this screen.
							default:
								break;
							}
							myconfig.getUserConfig().setSiriTimeIndex(
									time_frequency_index);
							SettingSiriFrequencyActivity.this.finish();
						}
					});
		} else if (frequencyType.equals("distance")) {
			radiogroup_siri_distance_frequency.setVisibility(View.VISIBLE);
			mTitleBar.setTitle(getString(R.string.siri_frequency_per_distance));
			((RadioButton) radiogroup_siri_distance_frequency
					.getChildAt(myconfig.getUserConfig()
							.getSiriDistanceIndex())).setChecked(true);
			// Attached after the initial check, like the time group; child positions must match
			// the indices set here: close 0, quarter 1, half 2, one km 3.
			radiogroup_siri_distance_frequency
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup rg, int which) {
							switch (which) {
							case R.id.radio_distance_close:
								distance_frequency_index = 0;
								break;
							case R.id.radio_quarter_km:
								distance_frequency_index = 1;
								break;
							case R.id.radio_half_km:
								distance_frequency_index = 2;
								break;
							case R.id.radio_one_km:
								distance_frequency_index = 3;
								break;
							default:
								break;
							}
							myconfig.getUserConfig().setSiriDistanceIndexe(
									distance_frequency_index);
							SettingSiriFrequencyActivity.this.finish();
						}

					});
		}
	}
}
