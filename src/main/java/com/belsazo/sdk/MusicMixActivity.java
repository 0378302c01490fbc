/*
 * Shows a three-page music browser, with genre, scene and search fragments in a BounceViewPager
 * and a top bar of three toggle buttons kept in step with the current page. A swipe reaches
 * onPageSelected, while a button tap goes through myClickHandler; both set mCurrentPage and then
 * redraw the top bar, and a tap also moves the pager. The scene page, index 1, is shown first.
 * Back presses go through the shared exit-check dialog, which is released on destroy.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ToggleButton;

import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.view.BounceViewPager;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.alertview.OptAnimationLoader;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicMixActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private BounceViewPager		mViewPager;
	private InfoBar				mInfoBar;
	private ArrayList<Fragment>	mList;
	private MusicCategoryPage	mGenrePage;
	private MusicCategoryPage	mScenePage;
	private MusicSearch			mSearchPage;
	private BelsazoUtil			util		= BelsazoUtil.getInstance();
	/**
	 * Index into mList: 0 genre, 1 scene, 2 search.
	 */
	private int					mCurrentPage	= 1;					// default
	private ToggleButton		mScene;
	private ToggleButton		mGenre;
	private ToggleButton		mSearch;
	private AnimationSet		mModalInAnim;
	private MyConfig 			myconfig = MyConfig.getInstance();
	protected SweetAlertDialog mSweetAlertDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myconfig.checkMemoryRecycle();
		
		setContentView(R.layout.activity_music_mix);
		mScene = (ToggleButton) findViewById(R.id.music_scene);
		mGenre = (ToggleButton) findViewById(R.id.music_genre);
		mSearch = (ToggleButton) findViewById(R.id.music_search);
		mInfoBar = (InfoBar) findViewById(R.id.infobar);
		// A single animation is shared by all three buttons and replayed on whichever one becomes
		// selected.
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(this, R.anim.modal_in);

		init();
	}

	public void showError(int error, String sMsg) {
		util.showErrorMsg(error, sMsg, mInfoBar);
	}

	@Override
	public void onBackPressed() {
		BelsazoUtil util = BelsazoUtil.getInstance();
		// Keeps the returned dialog so onDestroy can release it.
		mSweetAlertDialog = util.checkExit(mSweetAlertDialog, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is released before super.onDestroy.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		mSweetAlertDialog = null;
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int index, float percent, int offset) {
		if (mCurrentPage == 2 && index == 1) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int index) {
		// Swipe path: updates the pager's own index and the bar without calling setCurrentItem
		// again.
		mCurrentPage = index;
		 mViewPager.setCurrentIndex(index);
		refresTopbarState();
	}

	public void initViewPager() {
		mViewPager = (BounceViewPager) findViewById(R.id.viewpager);
		mList = new ArrayList<Fragment>();
		mScenePage = new MusicSceneCategoryPage();
		mGenrePage = new MusicGenreCategoryPage();
		mSearchPage = new MusicSearch();
		// Add order defines page indices: genre is added first even though scene is created first.
		mList.add(mGenrePage);
		mList.add(mScenePage);
		mList.add(mSearchPage);
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mList));
		mViewPager.setpagerCount(3);
		 mViewPager.setCurrentItem(mCurrentPage);
		// A limit of 2 keeps all three pages alive; from page 0, page 2 is two pages away.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Maps each top-bar button id to its page index, then redraws the bar and moves the pager.
	 */
	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.music_genre:
				mCurrentPage = 0;
				onTopbarCkick();
				break;
			case R.id.music_scene:
				mCurrentPage = 1;
				onTopbarCkick();
				break;
			case R.id.music_search:
				mCurrentPage = 2;
				onTopbarCkick();
				break;
		}
	}

	private void onTopbarCkick() {
		refresTopbarState();
		gotoDestPage();
	}

	private void gotoDestPage() {
		 // When the page actually changes, ViewPager also calls onPageSelected, which redraws the
		 // bar again.
		 mViewPager.setCurrentItem(mCurrentPage);
	}

	private void refresTopbarState() {
		switch (mCurrentPage) {
			case 0:
				mGenre.setChecked(true);
				mSearch.setChecked(false);
				mScene.setChecked(false);
				 mGenre.setBackgroundResource(R.drawable.music_top_btn_bg);
				  // 0xffffff has a zero alpha byte, so unselected buttons get a fully transparent
				  // background.
				  mScene.setBackgroundColor(0xffffff);
				  mSearch.setBackgroundColor(0xffffff);
				mGenre.startAnimation(mModalInAnim);
				break;
			case 1:
				mScene.setChecked(true);
				mSearch.setChecked(false);
				mGenre.setChecked(false);
				mScene.setBackgroundResource(R.drawable.music_top_btn_bg);
				  mSearch.setBackgroundColor(0xffffff);
				   mGenre.setBackgroundColor(0xffffff);
				mScene.startAnimation(mModalInAnim);
				break;
			case 2:
				mSearch.setChecked(true);
				mScene.setChecked(false);
				mGenre.setChecked(false);
				mSearch.setBackgroundResource(R.drawable.music_top_btn_bg);
				 mScene.setBackgroundColor(0xffffff);
				  mGenre.setBackgroundColor(0xffffff);
				mSearch.startAnimation(mModalInAnim);
				break;
			default:break;
		}
	}


	private void refresh() {
		refresTopbarState();
	}

	private void init() {
		initViewPager();
		refresh();
	}

	/**
	 * Serves fragments by position from the list reference it is given.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		List<Fragment>	list;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int index) {

			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default result, which reports every fragment as POSITION_UNCHANGED.
			return super.getItemPosition(object);
		}

	}
}
