/*
 * Shows a list of music whose source is picked by the "type" intent extra: database queries for
 * downloaded (2), favorite (4), recent (8) and downloading (3) music, or paged network search for
 * the online, scene and genre lists (5, 6, 7). setListData loads rows into mMusicList, which
 * MyAdapter reads directly, and refresh then updates the footer summary and the empty-list text. A
 * swiped row is staged in mDeletingList and applied by doDelete when the tip bar confirms or the
 * activity pauses; undo reloads the list instead. For the database types, recycleUpdate reloads
 * rows and schedules MSG_PROGRESS_UPDATE again after a second while downloads exist. Network pages
 * arrive in processRequest and are appended.
 */
package com.belsazo.sdk;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.FileUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.Recent;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.MusicDownloadThread;
import com.belsazo.sdk.view.DeleteTipBar;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.MediaPlayingIcon;
import com.belsazo.sdk.view.MusicCorver;
import com.belsazo.sdk.view.RoundProgressBar;
import com.belsazo.sdk.view.SlideCutListView;
import com.belsazo.sdk.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoveListener so that SlideCutListView calls removeItem with the list position of a
 * swiped row.
 */
public class MusicListActivity extends BaseActivity implements SlideCutListView.RemoveListener {

	private TitleBar mTitleBar;
	/** 列表控件 */
	
	private SlideCutListView mListView;
	private MyAdapter mAdapter;
    /**
     * Index of the next page to request; requestFirstPage resets it to 0 and post-increments, so
     * page 0 is sent and mIndex becomes 1.
     */
    private int mIndex = 0;
    /**
     * Set after the first page request or after cached rows are loaded; cleared when a reply
     * carries no music, which stops further page requests.
     */
    private boolean bEnableNextPage = false;
	/**
	 * 选择音乐
	 */
    private boolean bSelectMix = false;
    
    /**
     * 是否允许自动定位
     */
    private boolean bEnableAutoLocate = false;
    
	/** 音乐列表 */
	private List<Music> mMusicList;
	/**
	 * Rows swiped away but not yet applied; doDelete and undoDelete both empty it.
	 */
	private List<Music> mDeletingList;
	/**
	 * Scene and genre ids come from the intent with -1 as the default, and a negative value is
	 * sent to the cached query as null.
	 */
	private int mScene;
	private int mGenre;
    private Dictionary dictionary;

	private InfoBar mInfoBar;
	
	private TextView textNoList;
	private TextView textSummary;
	private View layoutFoot;
	private EditText editSearch;
	private ImageView imageDelete;
	private TextView btnSearch;
	private View layoutSearch;
	private final MyOnClickListener listener = new MyOnClickListener();
	
	/**
	 * 需要显示的音乐类型
	 */
	private int mType;
	/**
	 * Download-list size at the last setListData; recycleUpdate reloads the rows when the current
	 * size differs.
	 */
	private int iOldDownloadingCount = 0;
	/**
	 * Search text passed to every query; it stays null until the search or clear button is
	 * pressed.
	 */
	private String sSearch;
	
	/**
	 * 删除音乐提示框
	 */
	private DeleteTipBar deleteTipBar;
	
	/**
	 * 是否正在删除音乐
	 */
	private boolean bDeleteing = false;
	
	
	/**
	 * True while a network request is outstanding; it blocks next-page requests and makes refresh
	 * show the "refreshing" text.
	 */
	private boolean bRefreshing = false;
	
	/**
	 * True while the online list shows cached database rows; the first successful reply clears
	 * them before appending, and no delayed "refreshing" bar is shown meanwhile.
	 */
	private boolean bReplaceLocale = false;
	
	private Recent recent = Recent.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_list);
		setPageName("MusicListActivity");
		
		init();
	}
	
	/**
	 * 先用本地数据库中的数据填充在线列表
	 */
	private void setOnLineLocaleData() {
		// Fills online types with cached database rows so the list is not empty while the first
		// network page loads.
		if (myconfig.getDatabase() != null)
		{
			bReplaceLocale = true;
			releaseList();
			String sScene = null;
			String sGenre = null;
			if (mScene >= 0) {
				sScene = "" + mScene;
			}
			if (mGenre >= 0) {
				sGenre = "" + mGenre;
			}
			
			// The negative-id case leaves sScene or sGenre null, e.g. scene 3 with no genre extra
			// passes "3" and null.
			mMusicList = myconfig.getDatabase().getAllMusics(10, sScene, sGenre, null);
			mAdapter.notifyDataSetChanged();
			bEnableNextPage = true;
		}
	}
	
	private void initViews() {
		mTitleBar = ((TitleBar) findViewById(R.id.titlebar));
		mListView = (SlideCutListView) findViewById(R.id.listView);
		mListView.setSelector(R.drawable.music_list_item_bg);
		mListView.setDividerHeight(1);
		mInfoBar = (InfoBar) findViewById(R.id.infobar);
		mediaPlayingIcon = ((MediaPlayingIcon) findViewById(R.id.media_playing));
		textNoList = (TextView) findViewById(R.id.no_list);	
		deleteTipBar = (DeleteTipBar)findViewById(R.id.delete_tip_bar);
		
		// The header takes list position 0 and the footer follows the last row, so every row's
		// list position is its mMusicList index plus one.
		addListHeader();
		addListFoot();
		
		mDeletingList = new ArrayList<Music>();
		mAdapter = new MyAdapter(this);
		dictionary = Dictionary.getInstance();
		mListView.setAdapter(mAdapter);
		mListView.setRemoveListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mMusicList != null) {
					// Undo the header offset: tapping the first music row gives arg2 1 and index
					// 0; the range check drops the header and footer positions.
					int iPos = arg2 - 1;
					if (iPos >= 0 && iPos < mMusicList.size()) {
						Music music = mMusicList.get(iPos);
						if (music != null) {
							// In select mode the id is stored in the system config and the
							// activity closes instead of opening the album screen.
							if (bSelectMix) {
								myconfig.getSystemConfig().setSelectedMusic(
										music.getId());
								MusicListActivity.this.finish();
							} else {
								gotoAlbumActivity(music);
							}
						}
					}
				}
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Snapping and paging run only once scrolling settles, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					processListScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Before the first idle scroll the search header keeps its visibility; afterwards
				// it is shown only while the header row itself is the first visible item.
				if (bEnableAutoLocate) {
					if (firstVisibleItem <= 0 && layoutSearch.getVisibility() == View.GONE) {
						layoutSearch.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem >= 1 && layoutSearch.getVisibility() == View.VISIBLE) {
						layoutSearch.setVisibility(View.GONE);
					}
				}
			}
		});
		
		deleteTipBar.setOnDoListener(new DeleteTipBar.OnDoListener() {
			@Override
			public void onDo() {
				// Confirm applies the staged deletions, then refresh updates the footer count.
				doDelete();
				refresh();
			}
		});
		deleteTipBar.setOnUndoListener(new DeleteTipBar.OnUndoListener() {
			@Override
			public void onUndo() {
				undoDelete();
			}
		});
	
	}
	/**
	 * Deletes the cached file for the music, then its database row; neither happens when no cache
	 * path is resolved.
	 */
	private void deleteLocaleMusicById(Music music) {
		if (music != null) {
			String sFilename = util.getCacheFilePath(music.getUrl(),
					music.getId(), 1);
			if (sFilename != null) {
				File f = new File(sFilename);
				if (f.exists()) {
					f.delete();
				}

				// 从数据库中删除
				if (myconfig.getDatabase() != null) {
					myconfig.getDatabase().deleteMusicInLocale(music);
				}
			}
		}
	}
	
	/**
	 * 根据音乐信息获取对应的下载线程
	 */
	private MusicDownloadThread getDownlingThreadByMusic(Music info) {
		// Linear search of the download manager list by music id; it returns the first match, or
		// null for null info or no match.
		if (info != null) {
			for (int i = 0; i < myconfig.getDownloadManager().getList().size(); i++) {
				MusicDownloadThread thread = myconfig.getDownloadManager().getList().get(i);
				if (thread != null) {
					if (thread.getMusicInfo().getId() == info.getId()) {
						return thread;
					}
				}
			}
			
			return null;
		}
		return null;
	}
	
	private void deleteDownloadingThreadById(Music info) {
		MusicDownloadThread thread = getDownlingThreadByMusic(info);
		if (thread != null) {
			thread.stopDownload();
		}
	}

	/**
	 * 取消服务器的收藏信息
	 */
	private void cancelFavoritesInNet(List<Music> list) {

		// Sends one request built by getAddToFavoriteString with the ids of all listed music,
		// using a null handler; nothing here reads the reply.
		if (list != null && list.size() > 0) {
			List<Integer> listid = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				listid.add(list.get(i).getId());
			}
			String sRequest = mRequestSynthesizer.getAddToFavoriteString(myconfig.getPersonInfo().getId(), listid);
			if (listid != null) {
				listid.clear();
			}
			BelsazoRequestTask task = new BelsazoRequestTask(null,0);
			task.execute(sRequest);
		}
	}
	
	/**
	 * 取消音乐收藏
	 */
	private void cancelFavoriteByList(List<Music> list) {
		// Cancels in the local database, then on the server, then removes each id from the
		// in-memory favorite list.
		if (list != null) {
			myconfig.getDatabase().cancelMusicFavoriteByList(list);
			cancelFavoritesInNet(list);

			for (int i = 0; i < list.size(); i++) {
				myconfig.getPersonInfo().getFavorite().RemoveFavorite(list.get(i).getId());
			}
		}
	}

	/**
	 * Applies staged removals by type: 4 cancels favorites, 2 deletes cached files and rows, 3
	 * stops download threads, 8 removes ids from the recent list; other types do nothing. Clearing
	 * the list at the end makes a second call, such as onPause after a confirm, a no-op.
	 */
	private void doDelete() {
		if (mDeletingList != null && mDeletingList.size() > 0) {
			// Clearing the flag lets recycleUpdate reload and reschedule again.
			bDeleteing = false;
			if (mType == 4) {
				cancelFavoriteByList(mDeletingList);
			} else {
				for (int i = 0; i < mDeletingList.size(); i++) {
					switch (mType) {
					case 2:
						deleteLocaleMusicById(mDeletingList.get(i));
						break;
					case 3:
						deleteDownloadingThreadById(mDeletingList.get(i));
						break;
					case 8:
						recent.RemoveRecent(mDeletingList.get(i)
								.getId());
						break;
					default:
						break;
					}
				}
			}
			if (mDeletingList != null) {
				mDeletingList.clear();
			}
		}
	}
	
	/**
	 * Swiped rows were only taken out of mMusicList, so reloading from the source brings them
	 * back.
	 */
	private void undoDelete() {
		bDeleteing = false;
		if (mDeletingList != null) {
			mDeletingList.clear();
		}
		
		setListData();
		refresh();
	}
	
	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// Position includes the header row, so subtract one to reach the mMusicList index.
		int iIndex = position - 1;
		if (mMusicList != null && iIndex >= 0 && iIndex < mMusicList.size()) {
			String sDeleteMsg;
			mDeletingList.add(mMusicList.get(iIndex));
			String sItemFormat;
			if (mType == 4) {
				sItemFormat = this.getResources().getString(R.string.cancel_favorite_tip_text);
			} else {
				sItemFormat = this.getResources().getString(R.string.delete_tip_text);
			}
			// The message counts all pending rows, e.g. the third swipe before confirming formats
			// the tip text with 3.
			sDeleteMsg = String.format(sItemFormat, mDeletingList.size());
			deleteTipBar.smoothSetAndShowMessage(sDeleteMsg);
			// While set, recycleUpdate neither reloads nor reschedules, so removed rows cannot
			// reappear before confirm or undo.
			bDeleteing = true;
			mMusicList.remove(iIndex);
			mAdapter.notifyDataSetChanged();
			refresh();
		}
	}
	
	/**
	 * Empties mMusicList in place and frees cover resources of the visible children, choosing the
	 * holder type by the same mType rule as getView; views without a holder are skipped. The
	 * adapter is not notified here.
	 */
	void releaseList()
	{
		if (mMusicList != null) {
			mMusicList.clear();
		}
		
		int iCount = mListView.getChildCount();
		for (int i = 0; i < iCount; i++) {
			View v = mListView.getChildAt(i);
			if (mType == 3) {
				DownloadingViewHolder holder = (DownloadingViewHolder) v.getTag();
				if (holder != null) {
					holder.corver.releaseResource();
				}
			} else {
				NormalViewHolder holder = (NormalViewHolder) v.getTag();
				if (holder != null) {
					holder.corver.releaseResource();
				}
			}
			
			v.destroyDrawingCache();
		}
		
		mListView.destroyDrawingCache();
	}
	
	void releaseResource() {
		if (mDeletingList != null) {
			mDeletingList.clear();
		}
		
		// Called from onDestroy, after which the staging list is gone.
		mDeletingList = null;
		if (deleteTipBar != null) {
			deleteTipBar.releaseResource();
		}
		releaseList();
	}
	
	@Override
	public void onDestroy() {
		releaseResource();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Stops the MSG_PROGRESS_UPDATE loop that recycleUpdate schedules every second while downloads
		// exist; onResume starts it again.
		getWeakHandler().removeMessages(BelsazoConstant.MSG_PROGRESS_UPDATE);
		// Leaving the screen commits any pending swipe removals instead of discarding them.
		doDelete();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Restarts the reload loop that onPause stopped.
		recycleUpdate();
		super.onResume();
	}
	
	private void addListFoot() {
		LayoutInflater inflater = LayoutInflater.from(this);

		// The footer holds the row summary text and is hidden or shown by refresh.
		View footView = inflater.inflate(R.layout.list_foot, null);
		layoutFoot = footView.findViewById(R.id.layout_foot);
		textSummary = (TextView)footView.findViewById(R.id.list_summary);
		mListView.addFooterView(footView);
	}
	
	private void addListHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header holds the search box and its clear and search buttons.
		View view = inflater.inflate(R.layout.edittext_search, null);
		layoutSearch = view.findViewById(R.id.layout_search);
		editSearch = (EditText) view.findViewById(R.id.edit_search);
		imageDelete = (ImageView) view.findViewById(R.id.btn_delete);
		btnSearch = (TextView) view.findViewById(R.id.btn_search);
		mListView.addHeaderView(view);
	
		imageDelete.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The clear button is shown only while the box holds text.
				if (arg0.length() > 0) {
					imageDelete.setVisibility(View.VISIBLE);
				} else {
					imageDelete.setVisibility(View.INVISIBLE);
				}
			}

		});
		layoutSearch.setVisibility(View.GONE);
		
	}
	
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_delete:
				// Only empties the box and the stored text; the rows are not reloaded until a
				// search or a periodic reload.
				sSearch = "";
				editSearch.setText(sSearch);
				break;
			case R.id.btn_search:
				// Reloads with the typed text; for network types this restarts from the first
				// page.
				sSearch = editSearch.getText().toString();
				setListData();
				refresh();
				break;
			default:
				break;
			}
		}
	}
	
	private void gotoAlbumActivity(Music info) {
		Intent intent = new Intent(this, AlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("musicinfo", info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Select mode hides the media-playing icon and turns row taps into a selection.
		bSelectMix = intent.getBooleanExtra("selectmix", false);
		if (bSelectMix) {
			mediaPlayingIcon.enableShow(false);
		}
		
		mScene = intent.getIntExtra("scene", -1);
		mGenre = intent.getIntExtra("genre", -1);
		// Type defaults to 2 when missing; swipe removal is enabled only for types 2, 3, 4 and 8,
		// the types doDelete handles.
		mType = intent.getIntExtra("type", 2);
		boolean bEnableSlideCut = false;
		switch(mType) {
		case 2:
		case 4:
		case 8:
		case 3:
			bEnableSlideCut = true;
			break;
		}
		mListView.setEnableSlideCut(bEnableSlideCut);
	}

	/**
	 * 根据最近列表重新排序
	 */
	private List<Music> reoderRecent(List<Music> listTemp) {
		// Orders query results to match the recent-id order and skips ids with no row; e.g. recent
		// [7, 3, 9] with rows for 3 and 7 gives [7, 3]. Returns null when either list is empty, so
		// the adapter shows zero rows.
		if (listTemp == null || listTemp.isEmpty() || recent == null
				|| recent.getList() == null || recent.getList().isEmpty()) {
			return null;
		}
		
		int iSize = listTemp.size();
		int iSizeRecent = recent.getList().size();
		List<Music> list = new ArrayList<Music>();
		for (int i = 0; i < iSizeRecent; i++) {
			int id = recent.getList().get(i);
			for (int j = 0; j < iSize; j++) {
				if (listTemp.get(j).getId() == id) {
					list.add(listTemp.get(j));
					break;
				}
			}
		}
		
		return list;
	}
	
	private void setListData() {
		int title = 0;
		// Records the download count so recycleUpdate can tell when to reload.
		iOldDownloadingCount = myconfig.getDownloadManager().getList().size();
		switch(mType) {
		case 2:
			title = R.string.list_locale;
			if (myconfig.getDatabase() != null) {
				releaseList();
				mMusicList =myconfig.getDatabase().getDownloadedMusics(sSearch);
				// Removes invalid music from the downloaded result.
				util.filterDownloadedList(mMusicList);	//过滤掉无效的音乐
			}
			break;
		case 4:
			title = R.string.favorites;
			if (myconfig.getDatabase() != null) {
				releaseList();
				mMusicList = myconfig.getDatabase().getMusicByList(myconfig.getPersonInfo().getFavorite().getList(),sSearch);
			}
			break;
		case 8:
			title = R.string.list_recent;
			if (myconfig.getDatabase() != null) {
				releaseList();
				if (recent != null) 
				{
					List<Music> listTemp = myconfig.getDatabase().getMusicByList(
							recent.getList(), sSearch);
					mMusicList = reoderRecent(listTemp);
					if (listTemp != null) {
						listTemp.clear();
					}
				}
			} 
			break;
		case 3:
			title = R.string.downloading;
			if (myconfig.getDatabase() != null) {
				// Ids are read before releaseList and cleared after the query.
				List<Integer> list = myconfig.getDownloadManager().getDownloadingMusicList();
				releaseList();
				mMusicList = myconfig.getDatabase().getMusicByList(list,sSearch);
				list.clear();
			} 
			break;
		case 5:
			title = R.string.list_online;
			// Online types only start a request; rows arrive later in processRequest.
			requestFirstPage();
			break;
		case 6:
		case 7:
			requestFirstPage();
			break;
		// A search type sets the title only and loads no rows.
		case 1:
			title = R.string.search;
			break;
		}
		
		// Scene and genre lists take their title from the dictionary name; other types keep the
		// current title when no string was chosen.
		if (mType == 6) {
			mTitleBar.setTitle(dictionary.getSceneById(mScene));
		} else if (mType == 7) {
			mTitleBar.setTitle(dictionary.getGenreById(mGenre));
		} else if (title != 0){
			mTitleBar.setTitle(this.getResources().getString(title));
		}
		mAdapter.notifyDataSetChanged();	
	}

	
	private void init() {
		// Views must exist first because getIntentData uses mListView and mediaPlayingIcon.
		initViews();

		//默认无选择
		myconfig.getSystemConfig().setSelectedMusic(0);
		
		getIntentData();
		
		switch(mType) {
		case 6:
		case 7:
		case 5:
			// Cached rows set bReplaceLocale, so the following requestFirstPage keeps them on
			// screen instead of clearing the list.
			setOnLineLocaleData();
			break;
		}
		
		setListData();
	}
	
	@Override
	public void onTrimMemory(int level) {
		if (myconfig != null && myconfig.isLogOut()) {
			Log.d(myconfig.getTag(), "MusicListActivity onTrimMemory:"+level);
		}
		// Below the complete level the call does nothing, not even the base handling; at that
		// level the activity finishes.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			super.onTrimMemory(level);
			finish();
		}
	}
	
	private void processListScroll() {
		// The first idle scroll at the top shows the search header and then enables the onScroll
		// visibility switching.
		if (!bEnableAutoLocate && mListView.getFirstVisiblePosition() <= 0) {
			layoutSearch.setVisibility(View.VISIBLE);
		}
		
		// Snaps so the search header is either fully shown at position 0 or scrolled past to
		// position 1.
		if (mListView.getFirstVisiblePosition() <= 0 && layoutSearch.getVisibility() == View.VISIBLE) {
			mListView.smoothScrollToPosition(0);
		} else if (mListView.getFirstVisiblePosition() == 1 && layoutSearch.getVisibility() == View.GONE) {
			mListView.smoothScrollToPosition(1);
		}
		
		bEnableAutoLocate = true;
		boolean bReturn = true;
		switch(mType) {
		case 7:
		case 6:
		case 5:
			bReturn = false;
			break;
		}
		
		
		// getCount includes header and footer, so count - 1 is the footer: reaching it on an
		// online type asks for the next page.
		if (!bReturn && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
			requestNextPage();
		}
	}

	
	/**
	 * 根据页码请求数据
	 */
	private void requestNetSearchData(int iIndex) {
		
		// Uses mScene, mGenre and sSearch with the page index; the reply reaches processRequest
		// through the weak handler.
		String sRequest = mRequestSynthesizer.getMuiscSearchString(iIndex, -1,
				mScene, mGenre, -1, sSearch);
		BelsazoRequestTask task = new BelsazoRequestTask(getWeakHandler(), 0);
		task.execute(sRequest);
		
		bRefreshing = true;
		// The delayed MSG_DELAY_PROCESS shows the "refreshing" bar only if the reply takes over 400 ms,
		// and processRequest removes it; it is skipped when cached rows are already shown.
		if (!bReplaceLocale) {
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 400);
		}
		
		refresh();
	}

	/**
	 * 请求首页
	 */
	private void requestFirstPage() {
		mIndex = 0;
		// With cached rows on screen the list is kept until the reply replaces it.
		if (!bReplaceLocale) {
			releaseList();
		}
		requestNetSearchData(mIndex++);
		bEnableNextPage = true;
	}
	
	/**
	 * 请求下一页数据
	 */
	private void requestNextPage() {
		// Paging stops after an empty page and while a request is outstanding, so a fast scroll
		// cannot send the same page twice.
		if (bEnableNextPage) {
			if (!bRefreshing) {
				requestNetSearchData(mIndex++);
			}
		}
	}

	private void refresh() {
		// Empty and loading shows the footer with "refreshing"; empty and idle shows the no-list
		// text; with rows the footer shows the count, e.g. 12 rows formats list_summary with 12,
		// or "refreshing" while loading.
		String sListSummary = this.getResources().getString(R.string.refreshing).toString();
		textSummary.setText(sListSummary);
		if (mAdapter.getCount() <= 0) {
			if (bRefreshing) {
				textNoList.setVisibility(View.GONE);
				layoutFoot.setVisibility(View.VISIBLE);
			} else {
				textNoList.setVisibility(View.VISIBLE);
				layoutFoot.setVisibility(View.GONE);
			}
		} else {
			textNoList.setVisibility(View.GONE);
			if (!bRefreshing) {
				String sListSummaryFormat = this.getResources().getString(R.string.list_summary);
				sListSummary = String.format(sListSummaryFormat,mAdapter.getCount());
			}
			textSummary.setText(sListSummary);
			layoutFoot.setVisibility(View.VISIBLE);
		}
	}
	
	private void recycleUpdate() {
		// Only database types run the loop, and never while a deletion is pending.
		boolean bReturn = true;
		switch(mType) {
		case 2:
		case 4:
		case 3:
		case 8:
				bReturn = false;
				break;
		}
		
		if (bDeleteing) {
			bReturn = true;
		}
		if (bReturn) {
			return;
		}

		int iDownloading = myconfig.getDownloadManager().getList().size();
		// Types 3, 4 and 8 reload on every tick; type 2 reloads only when the number of downloads
		// changed.
		if (iOldDownloadingCount != iDownloading || mType == 3
				|| mType == 4
				|| mType == 8){
			setListData();
		}
		refresh();
		// The tick is scheduled again only while downloads exist.
		if (iDownloading > 0) {
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
		}
	}
	
	@Override
	protected void processDelayProcess() {
		super.processDelayProcess();
		// Runs only when the delayed message was not removed, meaning the reply took over 400 ms.
		mInfoBar.showMessage(getResources().getText(R.string.refreshing).toString(),0);
	}
	
	@Override
	protected void processRequest(Message message) {
		super.processRequest(message);
		// Any reply ends the loading state and cancels the delayed "refreshing" bar.
		bRefreshing = false;
		getWeakHandler().removeMessages(BelsazoConstant.MSG_DELAY_PROCESS);
		mInfoBar.HideInfo();
		if (mNetParse == null) {
			refresh();
			return;
		}

		Bundle bundle = message.getData();
		if (bundle == null) {
			return;
		} else {
			String sResult = bundle.getString("resultString");
			if (sResult == null) {
				refresh();
				return;
			}
			int error = mNetParse.getRetCode(sResult);
			String sMsg;
			if (error != 0) {
				sMsg = mNetParse.getRspMsg(sResult);
				// A nonzero return code shows the server message in the info bar and keeps the
				// current rows.
				util.showErrorMsg(error, sMsg, mInfoBar);
				refresh();
			} else {
				List<Music> list = mNetParse.getMusicList(sResult);
				// An empty or missing page ends paging.
				if (list == null || list.size() <= 0) {
					bEnableNextPage = false;
				}
				if (mMusicList == null) {
					mMusicList = new ArrayList<Music>();
				}
				
				// The first successful reply drops the cached database rows before appending real
				// results.
				if (bReplaceLocale) {
					bReplaceLocale = false;
					releaseList();
				}
				
				if (list != null) {
					mMusicList.addAll(list);
				}
				
				if (list != null) {
					list.clear();
				}
				mAdapter.notifyDataSetChanged();
				refresh();
			}
		}
	}
	
	@Override
	protected void processUpdate() {
		super.processUpdate();
		recycleUpdate();
	}
	
	
	/**
	 * Reads mMusicList directly; getItem and getItemId return fixed values, so the click handler
	 * indexes mMusicList itself.
	 */
	private class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return mMusicList == null ? 0 : mMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public View getViewOfNormal(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mMusicList != null) {
				NormalViewHolder holder = null;
				// Reuses a recycled row through its holder tag instead of inflating and looking up
				// views again.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.music_list_item, null);
					holder = new NormalViewHolder();
					holder.corver = (MusicCorver) convertView.findViewById(R.id.musiccorver);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.author = (TextView) convertView.findViewById(R.id.author);
					holder.trackLength = (TextView) convertView.findViewById(R.id.track_length);
					holder.bpm = (TextView) convertView.findViewById(R.id.music_bpm);
					holder.favorite = (TextView) convertView.findViewById(R.id.favorite);
					convertView.setTag(holder);
				} else {
					holder = (NormalViewHolder) convertView.getTag();
				}
				
				// Position here has no header offset because the list wraps this adapter.
				final Music info = mMusicList.get(position);
				holder.corver.setImageByMusicInfo(info);
				holder.corver.setEnableClickable(false);
				holder.name.setText(info.getName());
				holder.author.setText(info.getAuthor());
				holder.trackLength.setText(""+util.formatTime(info.getTrackLength()));
				holder.bpm.setText("" + info.getBpm());
				holder.favorite.setText(""+info.getCollectCount());
				view = convertView;
			}
			return view;
		}
		
		public View getViewOfDownloading(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mMusicList != null) {
				Music info = mMusicList.get(position);
				// The thread is looked up on every bind, so the progress shown is the value read
				// at that moment.
				final MusicDownloadThread thread = getDownlingThreadByMusic(info);
				// A downloading row whose thread has ended shows only the music details; the reload
				// in recycleUpdate is expected to drop such rows.
				DownloadingViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.music_downloading_list_item, null);
					holder = new DownloadingViewHolder();
					holder.corver = (MusicCorver) convertView.findViewById(R.id.musiccorver);
					holder.imageDownloading = (ImageView) convertView.findViewById(R.id.downloading_pause);
					holder.progress = (RoundProgressBar) convertView.findViewById(R.id.download_progress);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.author = (TextView) convertView.findViewById(R.id.author);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.state = (TextView) convertView.findViewById(R.id.state);
					convertView.setTag(holder);
				} else {
					holder = (DownloadingViewHolder) convertView.getTag();
				}
				
				
				holder.corver.setImageByMusicInfo(info);
				holder.corver.setEnableClickable(false);
				if (thread != null) {
					holder.imageDownloading.setImageResource(thread.isDownloading() ? R.drawable.list_downloading_pause : R.drawable.list_downloading_continue);
					// Tapping the icon pauses a running download or resumes a paused one; the icon
					// changes at the next rebind.
					holder.imageDownloading.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (thread.isDownloading()) {
								thread.pauseDownload();
							} else {
								thread.resumeDownload();
							}
						}
					});
					holder.progress.setProgress(thread.getDownloadPercent());
					holder.info.setText(FileUtil.getInstance().FormetFileSize(thread.getCurrentDownloaded()) + 
							"/" + FileUtil.getInstance().FormetFileSize(thread.getTotalDownload()));
					holder.state.setText(thread.isDownloading() ? R.string.downloading : R.string.pause_downloading);
				} else {
					// A recycled row must not keep a listener bound to another music's thread.
					holder.imageDownloading.setOnClickListener(null);
				}
				holder.name.setText(info.getName());
				holder.author.setText(info.getAuthor());
				view = convertView;
			}
			
			return view;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Downloading rows use a different layout and holder, which releaseList casts to by
			// the same mType rule.
			if (mType == 3) {
				return getViewOfDownloading(position,convertView,parent);
			} else {
				return getViewOfNormal(position,convertView,parent);
			}
		}
	}
	
	public final class NormalViewHolder {
		public MusicCorver corver;
		public TextView name;
		public TextView author;
		public TextView trackLength;
		public TextView bpm;
		public TextView favorite;
	}
	
	public final class DownloadingViewHolder {
		public MusicCorver corver;
		public ImageView imageDownloading;
		public RoundProgressBar progress;
		public TextView state;
		public TextView name;
		public TextView author;
		public TextView info;
	}
	

}
