/*
 * Lets the user choose the voice prompt tone: the stored tone type checks the radio button at that
 * child position, and a pick stores 0 for male or 1 for female and closes the screen. The listener
 * is added after the initial check, so opening the screen does not finish it.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SettingSiriToneActivity extends BaseActivity {
	private RadioGroup radiogroup_tone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_siri_tone);
		setPageName("SettingSiriToneActivity");
		radiogroup_tone = (RadioGroup) findViewById(R.id.radiogroup_tone);
		((RadioButton) radiogroup_tone.getChildAt(myconfig.getUserConfig()
				.getSiriToneType())).setChecked(true);
		radiogroup_tone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int which) {
				switch (which) {
				case R.id.radio_male_tone:
					myconfig.getUserConfig().setSiriToneType(0);
					break;
				case R.id.radio_female_tone:
					myconfig.getUserConfig().setSiriToneType(1);
					break;
				default:
					break;
				}
				SettingSiriToneActivity.this.finish();
			}
		});
	}
}
