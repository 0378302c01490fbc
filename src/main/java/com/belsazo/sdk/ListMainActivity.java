/*
 * Shows a tab host of MusicListActivity lists whose set of tabs depends on an integer type from
 * the launching Intent, and picks the starting tab from a currentPage code. Each tab's Intent
 * carries the same selectmix flag plus its own list type code, and setCurrentPage maps that code
 * back to a tab index. The type, selectmix and currentPage values are written to the
 * config_ListMainActivity preferences on destroy and when processSaveTempData runs, with a flag
 * telling the two cases apart.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class ListMainActivity extends BaseTabActivity {
	private boolean bSelectMix;
	/**
	 * Chooses the tab layout: 1 puts a downloading tab in the second position and 2 an online tab;
	 * any other value adds no tabs.
	 */
	private int mType;
	/**
	 * A list type code (2, 3, 4, 5 or 8) naming the tab to open, not a tab index.
	 */
	private int mCurrentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_main);
		setPageName("ListMainActivity");
		mTabHost = getTabHost();
		// Intent data must be read before addTabs, which uses mType and bSelectMix, and the tabs
		// must exist before setCurrentPage selects one.
		getIntentData();
		addTabs();
		setCurrentPage();
	}
	
	@Override
	protected void onDestroy() {
		saveTempData(false);		
		super.onDestroy();
	}
	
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
		// True when called from processSaveTempData and false from onDestroy; the key is spelled
		// lowMenKilled.
		editor.putBoolean("lowMenKilled", bLowMemKilled);
		editor.putBoolean("selectmix", bSelectMix);
		editor.putInt("type", mType);
		editor.putInt("currentPage", mCurrentPage);
		// commit writes synchronously, so the values are stored before this method returns.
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
	 * Translates mCurrentPage into the position of the matching tab as added by addTabs. For
	 * example, type 2 with page 5 selects index 1, the online tab. A code absent for that type,
	 * such as 5 under type 1, falls back to index 0.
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
	
	private void addTabs() {
		// All five Intents are built whatever mType is; only those passed to setTabIndicator
		// become tabs.
		Intent intentDownloaded = new Intent(this, MusicListActivity.class);
		intentDownloaded.putExtra("selectmix", bSelectMix);
		intentDownloaded.putExtra("type", 2);
		
		Intent intentOnline = new Intent(this, MusicListActivity.class);
		intentOnline.putExtra("selectmix", bSelectMix);
		intentOnline.putExtra("type", 5);
		
		Intent intentFavorite = new Intent(this, MusicListActivity.class);
		intentFavorite.putExtra("selectmix", bSelectMix);
		intentFavorite.putExtra("type", 4);
		
		Intent intentDownloading = new Intent(this, MusicListActivity.class);
		intentDownloading.putExtra("selectmix", bSelectMix);
		intentDownloading.putExtra("type", 3);
		
		Intent intentRecent = new Intent(this, MusicListActivity.class);
		intentRecent.putExtra("selectmix", bSelectMix);
		intentRecent.putExtra("type", 8);
		
		switch (mType){
			case 1:
				setTabIndicator(R.string.list_locale, R.drawable.music_list_locale, intentDownloaded);
				setTabIndicator(R.string.downloading, R.drawable.music_list_downloading, intentDownloading);
				setTabIndicator(R.string.favorites, R.drawable.music_list_favorite, intentFavorite);
				setTabIndicator(R.string.list_recent, R.drawable.music_list_recent, intentRecent);
				break;
				
			case 2:
				setTabIndicator(R.string.list_locale, R.drawable.music_list_locale, intentDownloaded);
				setTabIndicator(R.string.list_online, R.drawable.music_list_online, intentOnline);
				setTabIndicator(R.string.favorites, R.drawable.music_list_favorite, intentFavorite);
				setTabIndicator(R.string.list_recent, R.drawable.music_list_recent, intentRecent);
				break;
			
			default:
				break;
		}
	}

	private void setTabIndicator(int lable, int icon, Intent intent) {
		String sLable = getResources().getString(lable);
		// The indicator is inflated from tab_style, and its icon is drawn above the label.
		View view = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_style, null);
		TextView text = (TextView) view.findViewById(R.id.tab_label);
		text.setText(lable);
		text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		// The resolved label string serves as the tab tag, and the Intent makes the tab host start
		// MusicListActivity as this tab's content.
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(sLable).setIndicator(view).setContent(intent);
		mTabHost.addTab(localTabSpec);
	}
}
