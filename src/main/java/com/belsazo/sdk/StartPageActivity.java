/*
 * Shows a three-page introduction in a BounceBackViewPager with a row of dot indicators and a
 * start image. The page index lives in mPageIndex and is refreshed both on swipes through
 * onPageSelected and on dot taps through gotoPage. refreshPageIndication then highlights the
 * current dot and, on the last page only, swaps the dot row for the start image. Tapping start
 * clears the first-startup flag, saves the system config and finishes with RESULT_OK.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsazo.sdk.view.BounceBackViewPager;

import java.util.ArrayList;
import java.util.List;

public class StartPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private List<View> 			mList;
	private BounceBackViewPager	mViewPager;
	private ImageView			mStart;
	private int 				mPageIndex;
	private View				pageIndGroup;
	
	/**
	 * ids defines the pages and page_inds their dots, and both need the same length: the dot loop
	 * and the last-page test use page_inds.length, while the pager count comes from ids.
	 */
	private final int[] ids = new int[] {R.drawable.start_page01,R.drawable.start_page02,
			R.drawable.start_page03};
	private final int[] page_inds = new int[]{R.id.iv1,R.id.iv2,R.id.iv3};

	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
		setPageName(StartPageActivity.class.getSimpleName());
		init();
	} 
	
	private void initViews(){
		mStart = (ImageView)findViewById(R.id.start);
		pageIndGroup = findViewById(R.id.ll);
	}
	
	private void init(){
		mPageIndex = 0;
		initViews();
		initList();
		initViewPager();
		refreshPageIndication();
	}
	
	private void initList() {
		mList = new ArrayList<View>();
		mList.clear();
		for(int i=0;i<ids.length;++i){
			ImageView v = new ImageView(this); 
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,	
					ViewGroup.LayoutParams.MATCH_PARENT));
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setImageResource(ids[i]);
			mList.add(v);
		}
	}
	
	private void refreshPageIndication(){
		for(int index=0;index<page_inds.length;++index){
			ImageView image = (ImageView) findViewById(page_inds[index]); 
			if(mPageIndex==index){
				image.setImageResource(R.drawable.white_dot);
			}else{
				image.setImageResource(R.drawable.gray_dot);
			}
		}
		// With three pages the start image shows only at index 2, and the dot row is visible
		// exactly when the start image is not.
		mStart.setVisibility(mPageIndex==page_inds.length-1?View.VISIBLE:View.GONE); 
		pageIndGroup.setVisibility(mStart.getVisibility()!=View.VISIBLE?View.VISIBLE:View.GONE); 
	}
	
	private void gotoPage(int iIndex){
		mPageIndex = iIndex;
		refreshPageIndication();
		mViewPager.setCurrentItem(mPageIndex); 
	}
 
	public void myClickHandler(View v){
		// This local copy only shadows the field; gotoPage is what stores the new index.
		int mPageIndex = this.mPageIndex;
		switch(v.getId()){	
		case R.id.iv1:
			mPageIndex = 0;
			gotoPage(mPageIndex);
			break;
		case R.id.iv2:
			mPageIndex = 1;
			gotoPage(mPageIndex);
			break;
		case R.id.iv3:
			mPageIndex = 2;
			gotoPage(mPageIndex);
			break;
		case R.id.start:
			// Saving with the application context persists the cleared first-startup flag before
			// RESULT_OK is returned to the caller.
			myconfig.getSystemConfig().setFirstStartup(false);
			myconfig.getSystemConfig().saveSystemConfig(BelsazoApplication.getContext());
			setResult(RESULT_OK);
			finish();
			break;
		} 
	} 
	    
	public void initViewPager() {
		mViewPager = (BounceBackViewPager)findViewById(R.id.viewpager);
		mViewPager.setAdapter(new ViewPagerAdapter(mList));
		mViewPager.setOnPageChangeListener(this);
	}

	public void onPageScrollStateChanged(int index) {
	}
	
	public void onPageScrolled(int index, float percent, int offset) {
	}
	
	public void onPageSelected(int index) {
		mPageIndex = index;
		refreshPageIndication();
	}
	 
	/**
	 * Pages are the prebuilt views from mList, reused rather than recreated. instantiateItem adds
	 * the view and returns that same view as its key, which is why isViewFromObject compares by
	 * identity and destroyItem removes the same view.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		List<View> list;

		public ViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
 
		@Override
		public Object instantiateItem(View container, int position) { 
			((BounceBackViewPager) container).addView(list.get(position), 0);
			return list.get(position);
		}
 
		@Override
		public void destroyItem(View container, int position, Object object) {
			((BounceBackViewPager) container).removeView(list.get(position));
		}

	}
}
