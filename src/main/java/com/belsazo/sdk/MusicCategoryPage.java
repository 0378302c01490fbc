/*
 * Fragment that lists music categories, genres when iPage is 0 and scenes otherwise, as
 * MusicCategory views added in batches of at most six. The entries come from myconfig's genre or
 * scene page data, and myconfig's data index for the page drives loading. Index 0 loads local data
 * and starts a network fetch, and indexes below 2 keep a one-second MSG_PROGRESS_UPDATE poll
 * handled by processUpdate. Scrolling to the bottom schedules MSG_DELAY_PROCESS, whose handler
 * appends the next batch. Network replies arrive in processRequest.
 */
package com.belsazo.sdk;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.CategoryInfo;
import com.belsazo.sdk.base.CategoryPageInfo;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.GuiderManager;
import com.belsazo.sdk.view.MusicCategory;

import java.util.List;

public class MusicCategoryPage extends BaseFragment {
	/**
	 * Count of list entries already turned into views; the next batch starts at this index, and
	 * clearAllCategory resets it to 0.
	 */
	private int iLoadedCorver= 0;
	/**
	 * List size at the last refresh; the scroll listener loads more only while iLoadedCorver is
	 * below it.
	 */
	private int iTotalCorver= 0;
	protected int iPage = 0;//0:genre,1:scene
	private final int iOnePageNum = 6;
	private ViewGroup mCategoryGroup;
	private ScrollView scrollView;
	private View rootView;
	private TextView textRefresh;
	private Dictionary dictionary = Dictionary.getInstance();
	/**
	 * Cached measured height of the scroll content. 0 means measure again on the next touch, and
	 * refreshData resets it after adding views because the height has changed.
	 */
	private int iScrollContentHeight = 0;
	/**
	 * Last data index read from myconfig; processUpdate rebuilds the list when myconfig reports a
	 * different one.
	 */
	private int iPageDataIndex = 0;
	private GuiderManager guiderManager = GuiderManager.getInstance();
	private View guider_bg;
	/**
	 * Set in onCreateView. Before that, AddNewCategory adds nothing and getCategoryPageInfo
	 * returns null.
	 */
	private boolean bInited; 
	public MusicCategoryPage() {
		super();
		setPageName("MusicCategoryPage");
		bInited = false;
	}
	public void setPageFlag(int iPage){
		this.iPage = iPage;
	}
	/**
	 * Does nothing unless the overlay is showing. Otherwise it clears and saves the scene-slide
	 * flag that initGuider checks.
	 */
	public void hideGuider(){
		if(guider_bg != null && guider_bg.getVisibility() == View.VISIBLE){
			guider_bg.setVisibility(View.GONE);
			guiderManager.setSceneSlide(false);
			guiderManager.saveGuider();
		}
	}
	/**
	 * Shows the guide overlay only on the scene page while the scene-slide flag is set. Touching
	 * the overlay hides it, and returning false leaves the touch unconsumed.
	 */
	private void initGuider(){
		if(iPage == 1 && guiderManager.getSceneSlide() == true){
			guider_bg = rootView.findViewById(R.id.guider_bg);
			guider_bg.setVisibility(View.VISIBLE);
			guider_bg.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					hideGuider();
					return false;
				}
			});
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.music_category_page, container,
				false);

		mCategoryGroup = (ViewGroup) rootView.findViewById(R.id.music_categorys);
		textRefresh = (TextView)rootView.findViewById(R.id.refresh);
		scrollView = (ScrollView)rootView.findViewById(R.id.scrollview);
		initGuider();
		scrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// load the next page once scrolled to the bottom
				if(iScrollContentHeight == 0){
					iScrollContentHeight = scrollView.getChildAt(0).getMeasuredHeight();
				}
				// The bottom is reached when the scroll offset plus the visible height meets the
				// content height, e.g. 1200 + 800 >= 2000.
				if(scrollView.getScrollY()+scrollView.getHeight() >= iScrollContentHeight){
					if(iLoadedCorver < iTotalCorver){
						List<CategoryInfo> list = getRefreshList();
						if(list != null){
							if(mSweetAlertDialog == null)
								mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog,getActivity(),R.string.refreshing);
							// MSG_DELAY_PROCESS is the delayed refresh; processDelayProcess removes it
							// to coalesce repeated touches.
							getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 50);
						}
					}
				}
			
				// Returning false leaves the touch to the ScrollView, so normal scrolling still
				// happens.
				return false;
			}
		});
		
		// bInited must be true before refreshData runs, because AddNewCategory and
		// getCategoryPageInfo ignore calls until then. clearAllCategory also resets the loaded
		// count for a recreated view.
		bInited = true;
		iPageDataIndex = getPageDataIndex();
		clearAllCategory();
		
		// Index 0 means no page data yet: local data loads and a network fetch starts. Indexes 0
		// and 1 also schedule message MSG_PROGRESS_UPDATE to poll for updates.
		if(iPageDataIndex == 0){
			util.setMusicLocaleData(iPage);
			util.setMusicNetData(iPage,getWeakHandler());
		}else if(iPageDataIndex < 2){
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
		}
		refreshData();
		// Data that is ready but produced no views still starts polling, so processUpdate can
		// retry or fetch from the network.
		if(iPageDataIndex >= 2 && mCategoryGroup.getChildCount() == 0){
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
		}
		return rootView;

	}
	/**
	 * The empty-list notice shows only when no categories are displayed and the network type is 0.
	 */
	private void checkNetwork(){
		View v = rootView.findViewById(R.id.no_list);
		if(mCategoryGroup.getChildCount() > 0){
			v.setVisibility(View.GONE);
		}else{
			myconfig.checkNetwork();
			v.setVisibility(myconfig.getNetworkType() == 0 ? View.VISIBLE : View.GONE);			
		}
	}
	@Override
	public void onDestroyView(){
		clearAllCategory();
		super.onDestroyView();
	}
	/**
	 * Every child is cast to MusicCategory, so the group must hold only views added by
	 * AddNewCategory. Each child releases its resources before all are removed.
	 */
	private void clearAllCategory(){
		iLoadedCorver = 0;
		if(mCategoryGroup != null){
			int iCount = mCategoryGroup.getChildCount();
			for(int i = 0; i < iCount; ++i){
				View v = mCategoryGroup.getChildAt(i);
				MusicCategory category = (MusicCategory)v;
				category.releaseResource();
				v.destroyDrawingCache();
			}
			mCategoryGroup.removeAllViews();
			mCategoryGroup.destroyDrawingCache();				
		}
	}
	/**
	 * An entry with no scene name is shown in genre mode, its icon taken from the genre id modulo
	 * 7 (genre id 9 uses scene icon 2). Otherwise the scene name selects the scene icon.
	 */
	private void AddNewCategory(CategoryInfo info){
		if(bInited){
			if(info != null){
				MusicCategory category = new MusicCategory(rootView.getContext());

				int iMode = 0;	
				if(info.sScene == null || info.sScene.isEmpty())
					iMode = 1;

				String title = null; 
				int icon = 0;
				switch(iMode){
				case 0:
					title = info.sScene;
					icon =util.getSceneBySceneId(dictionary.getSceneByString(title));
					category.setDisplayMode(true);
					break;
				case 1:
					title = info.sGenre;
					icon =util.getSceneBySceneId(dictionary.getGenreByString(title) % 7);
					category.setDisplayMode(false);
					break;
				default:
					break;
				}

				category.setCategoryIcon(icon);
				category.setCategoryText(title);			
				category.setImageArray(info.arrayAlbums);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				category.setOrientation(LinearLayout.VERTICAL);
				mCategoryGroup.addView(category, lp);		
			}	
		}
	}
	/**
	 * Any iPage other than 0 is treated as the scene page; getCategoryPageInfo follows the same
	 * rule.
	 */
	private int getPageDataIndex(){
		int iIndex = 0;
		switch(iPage){
		case 0:
			iIndex = myconfig.getGenrePageDataIndex();
			break;
		default:
			iIndex = myconfig.getScenePageDataIndex();
			break;
		}
		return iIndex;
	}
	private CategoryPageInfo getCategoryPageInfo(){
		CategoryPageInfo info;
		if(!bInited)
			info = null;
		else
			switch(iPage){
			case 0:
				info = myconfig.getGenrePageData();
				break;
			default:
				info = myconfig.getScenePageData();
				break;
			}
		return info;
	}
	/**
	 * Returns null when there is no page data, or when every entry is counted as loaded and also
	 * present as a view, telling callers nothing is left to add.
	 */
	private List<CategoryInfo> getRefreshList(){
		List<CategoryInfo> list = null;
		CategoryPageInfo pageinfo = getCategoryPageInfo();
		if(pageinfo == null || pageinfo.getList() == null){
			list = null;
		}else{
			list = pageinfo.getList();
			if(list == null)
				list = null;
			else if(iLoadedCorver >= list.size()){
				int iCount = mCategoryGroup.getChildCount();
				if(iCount >= list.size())
					list = null;
			}
		}
		return list;
	}
	/**
	 * Appends the next batch of up to iOnePageNum entries, starting at iLoadedCorver. With 14
	 * entries and 12 loaded, iProLoad is 2 and the loop adds entries 12 and 13. Null entries are
	 * skipped but still counted as loaded.
	 */
	private void refreshData(){
		List<CategoryInfo> list = getRefreshList();		
		if(myconfig.isLogOut()){
			Log.d(myconfig.getTag(),"refreshData list "+list);
		}
		if(list != null && list.size() > 0){
			int iProLoad = list.size() - iLoadedCorver;
			if(iProLoad > iOnePageNum)
				iProLoad = iOnePageNum;
			int iEnd = iLoadedCorver + iProLoad;

			if(myconfig.isLogOut()){
				Log.d(myconfig.getTag(),"refreshData "+iPage+","+iLoadedCorver+","+list.size());
			}
			for(int i = iLoadedCorver; i < iEnd; ++i){
				CategoryInfo category = list.get(i);
				if(category != null)
					AddNewCategory(category);
			}
			iLoadedCorver += iProLoad;
			// Once every entry is loaded, the page data held in myconfig is cleared.
			if(iLoadedCorver >= list.size()){
				CategoryPageInfo pageInfo = getCategoryPageInfo();
				if(pageInfo != null)
					pageInfo.clear();
			}
			textRefresh.setVisibility(View.GONE);
			iScrollContentHeight = 0;
			iTotalCorver = list.size();
			checkNetwork();
		}	
	}
	/**
	 * Runs on MSG_PROGRESS_UPDATE and rebuilds the list from scratch when myconfig's data index
	 * has changed. Polling repeats every second while the index is below 2 or no views exist. When
	 * nothing is shown and the network type is non-zero, a network fetch starts instead of another
	 * poll.
	 */
	@Override
	protected void processUpdate(){		
		super.processUpdate();
		if(bInited){
			if(iPageDataIndex != getPageDataIndex()){
				iPageDataIndex = getPageDataIndex();
				clearAllCategory();
				refreshData();
				if(myconfig.isLogOut()){
					Log.d(myconfig.getTag(),"processUpdate:"+iPage);
				}
			}
		}
		boolean bSendDelay = false;
		if(iPageDataIndex < 2)
			bSendDelay = true;
		if(mCategoryGroup.getChildCount() == 0){
			bSendDelay = true;
			checkNetwork();
			if(myconfig.getNetworkType() != 0){
				bSendDelay = false;
				util.setMusicNetData(iPage,getWeakHandler());
			}
		}
		if(bSendDelay){
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
		}

	}
	@Override
	protected void processDelayProcess(){
		super.processDelayProcess();
		getWeakHandler().removeMessages(BelsazoConstant.MSG_DELAY_PROCESS);
		refreshData();
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
	}
	@Override
	protected void processRequest(Message message){
		super.processRequest(message);
		if(mNetParse != null){
			Bundle bundle = message.getData();
			if(bundle != null){
				String sResult = bundle.getString("resultString");
				if(sResult != null){
					int error = mNetParse.getRetCode(sResult);
					if(error != 0){
						String sMsg = mNetParse.getRspMsg(sResult);
						MusicMixActivity activity = (MusicMixActivity)getActivity();
						activity.showError(error, sMsg);
					}else{
						util.processMusicNetData(iPage,sResult);
						refreshData();
						if(mCategoryGroup.getChildCount() == 0){
							getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
						}
					}
				}
			}
		}   	        		
	}
}
