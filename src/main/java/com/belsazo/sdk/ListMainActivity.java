package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Tab host of MusicListActivity lists. mType 1 or 2 chooses which set of four tabs is shown, and
 * any other value shows none.
 */
public class ListMainActivity extends BaseTabActivity {
	private boolean bSelectMix;
	private int mType;
	private int mCurrentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_main);
		setPageName("ListMainActivity");
		mTabHost = getTabHost();
		getIntentData();
		addTabs();
		setCurrentPage();
	}
	
	@Override
	protected void onDestroy() {
		// false marks a normal close. processSaveTempData writes the same keys with true.
		saveTempData(false);		
		super.onDestroy();
	}
	
	/**
	 * Reads the keys saveTempData writes, falling back to false and 0 when they are absent.
	 */
	public void loadTempData(){
		SharedPreferences sp = getSharedPreferences("config_ListMainActivity",
				Context.MODE_PRIVATE);
		bSelectMix = sp.getBoolean("selectmix", false);
		mType = sp.getInt("type", 0);
		mCurrentPage = sp.getInt("currentPage", 0);
	}
	
	private void saveTempData(boolean bLowMemKilled){
		SharedPreferences sp = getSharedPreferences("config_ListMainActivity",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("lowMenKilled", bLowMemKilled);
		editor.putBoolean("selectmix", bSelectMix);
		editor.putInt("type", mType);
		editor.putInt("currentPage", mCurrentPage);
		editor.commit();
	}

	@Override
	protected void processSaveTempData() {
		super.processSaveTempData();
		saveTempData(true);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if (intent != null){
			mType = intent.getIntExtra("type", 0);
			bSelectMix = intent.getBooleanExtra("selectmix", false);
			mCurrentPage = intent.getIntExtra("currentPage", 0);	
		}
	}
	
	/**
	 * Maps mCurrentPage, a list type code, to a tab index in the order addTabs adds tabs. For
	 * example, mType 2 with page 5 gives tab 1, the online list. An unmatched code or mType gives
	 * tab 0.
	 */
	private void setCurrentPage(){
		int iDestPage = 0;
		switch (mType){
			case 1:
				switch (mCurrentPage){
					case 2:
						iDestPage = 0;
						break;
						
					case 3:
						iDestPage = 1;
						break; 
						
					case 4:
						iDestPage = 2;
						break;
						
					case 8:
						iDestPage = 3;
						break;
						
					default:
						break;
				}
				break;
				
			case 2:
				switch (mCurrentPage){
					case 2:
						iDestPage = 0;
						break;
						
					case 5:
						iDestPage = 1;
						break; 
						
					case 4:
						iDestPage = 2;
						break;
						
					case 8:
						iDestPage = 3;
						break;
						
					default:
						break;
				}
				break;
				
			default:
				break;
		}
		mTabHost.setCurrentTab(iDestPage);
	}
	
	/**
	 * Each tab's intent carries its list type. Tab order is 2, 3, 4, 8 for mType 1 and 2, 5, 4, 8
	 * for mType 2, so setCurrentPage must change whenever this order does.
	 */
	private void addTabs() {
		Intent intent1 = new Intent(this, MusicListActivity.class);
		intent1.putExtra("selectmix", bSelectMix);
		intent1.putExtra("type", 2);
		
		Intent intent2 = new Intent(this, MusicListActivity.class);
		intent2.putExtra("selectmix", bSelectMix);
		intent2.putExtra("type", 5);
		
		Intent intent3 = new Intent(this, MusicListActivity.class);
		intent3.putExtra("selectmix", bSelectMix);
		intent3.putExtra("type", 4);
		
		Intent intent4 = new Intent(this, MusicListActivity.class);
		intent4.putExtra("selectmix", bSelectMix);
		intent4.putExtra("type", 3);
		
		Intent intent5 = new Intent(this, MusicListActivity.class);
		intent5.putExtra("selectmix", bSelectMix);
		intent5.putExtra("type", 8);
		
		switch (mType){
			case 1:
				setTabIndicator(R.string.list_locale, R.drawable.music_list_locale, intent1);
				setTabIndicator(R.string.downloading, R.drawable.music_list_downloading, intent4);
				setTabIndicator(R.string.favorites, R.drawable.music_list_favorite, intent3);
				setTabIndicator(R.string.list_recent, R.drawable.music_list_recent, intent5);
				break;
				
			case 2:
				setTabIndicator(R.string.list_locale, R.drawable.music_list_locale, intent1);
				setTabIndicator(R.string.list_online, R.drawable.music_list_online, intent2);
				setTabIndicator(R.string.favorites, R.drawable.music_list_favorite, intent3);
				setTabIndicator(R.string.list_recent, R.drawable.music_list_recent, intent5);
				break;
			
			default:
				break;
		}
	}

	private void setTabIndicator(int lable, int icon, Intent intent) {
		String sLable = getResources().getString(lable);
		View view = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_style, null);
		TextView text = (TextView) view.findViewById(R.id.tab_label);
		text.setText(lable);
		text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		// The resolved label string is also the tab tag, so labels within one host must not
		// repeat.
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(sLable).setIndicator(view).setContent(intent);
		mTabHost.addTab(localTabSpec);
	}
}
