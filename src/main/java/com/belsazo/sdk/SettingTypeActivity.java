/*
 * Shows one radio button per scene from the shared Dictionary and saves the tapped one as the
 * user's sport type. addItems builds the list and pre-checks the stored type before init attaches
 * the listener, so that preselection does not save and close the screen. A later tap writes the
 * chosen id to the user config, saves it and finishes the activity.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsazo.sdk.base.Dictionary;

public class SettingTypeActivity extends BaseActivity{
	private RadioGroup radiogroup_exercise;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sport_type);
		setPageName(SettingTypeActivity.class.getSimpleName());
		init();
	}
	private void init(){
		radiogroup_exercise = (RadioGroup) findViewById(R.id.radiogroup_exercise);
		addItems();
		radiogroup_exercise.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the id each button got in addItems, which is its scene id, so the
				// stored sport type is that id, for example 2 for the second scene.
				myconfig.getUserConfig().setSportType(checkedId);
				myconfig.getUserConfig().saveUserConfig();
				SettingTypeActivity.this.finish();
			}
		});
	}
	private void addItems(){
		Dictionary dictionary = Dictionary.getInstance();
		int iCount = dictionary.getSceneCount();
		int height = getResources().getDimensionPixelSize(R.dimen.setting_item_height);
		float iTextSize = getResources().getDimensionPixelSize(R.dimen.setting_item_text_size);
		int iPadding = getResources().getDimensionPixelSize(R.dimen.setting_item_text_padding);
		// Clears any children declared in the layout so only the generated items remain.
		radiogroup_exercise.removeAllViews();
		// Scene ids run from 1 to getSceneCount inclusive; a count of 0 leaves the group empty.
		for(int i=1;i<=iCount;++i){
			RadioButton radioView = new RadioButton(this);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT , height);
			lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL; 
			lp.setMargins(0, 0, 0, 1);
			radioView.setLayoutParams(lp);
			radioView.setBackgroundResource(R.drawable.list_item_bg); 
			String sText = dictionary.getSceneById(i);
			radioView.setId(i);
			radioView.setText(sText);
			radioView.setPadding(iPadding, 0, iPadding, 0);
			radioView.setTextColor(getResources().getColor(R.color.setting_item_text_color));
			// The size was read as a pixel value, so it is applied in pixels to avoid scaling it a
			// second time.
			radioView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
			radioView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobutton, 0);
			// Hides the standard circle; the right-hand compound drawable acts as the selection
			// marker instead.
			radioView.setButtonDrawable(android.R.color.transparent);
			if(myconfig.getUserConfig().getSportType()==i){
				radioView.setChecked(true);
			}
			radiogroup_exercise.addView(radioView);
		}
	}
}
