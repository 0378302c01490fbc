/*
 * Shows a pageable music list with four filter dropdowns (bpm, genre, scene, duration) and a
 * free-text search box in the list header. onCreateView takes the list from myconfig. If it is
 * empty, the list is filled from the local database and then requested from the network; with no
 * network, a one-second poll waits for one. Each request goes through BelsazoRequestTask with the
 * weak handler, and bRefreshing blocks a second request until processRequest handles the reply,
 * which either appends a page or replaces the local songs. Scrolling to the end first expands the
 * five-row first page, then requests the next page.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.GuiderManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.view.FlexiListView;
import com.belsazo.sdk.view.MusicCorver;

import java.util.List;

public class MusicSearch extends BaseFragment {
	private MyOnClickListener listener = new MyOnClickListener();
	private LinearLayout searchBpm;
	private LinearLayout searchGenra;
	private LinearLayout searchScene;
	private LinearLayout searchDuration;
	private FlexiListView listViewMusic;
	private MyAdapter mAdapter;
	private GridView searchGridView;
	private List<Music> mMusicList;
	/**
	 * Which filter the open popup belongs to: 0 bpm, 1 genre, 2 scene, 3 duration.
	 * ItemClickListener reads it to decide which value and label to set.
	 */
	private int mAdapterType = 0;
	private PopupWindow searchPop;
	private TextView textScene;
	private TextView textGenre;
	private TextView textBpm;
	private TextView textDuration;
	/**
	 * Selected filter values sent with every search request; -1 means no filter and is set in the
	 * constructor and whenever the first popup entry is picked.
	 */
	private int scene;
	private int genre;
	private int bpm;
	private int duration;
	private String[] genreContent;
	private String[] sceneContent;
	private String[] durationContent;
	private String[] bpmContent;
	/**
	 * Lets requestNextPageSearchNetData send. It is cleared when a reply brings an empty or
	 * missing page, and set again when a new search starts.
	 */
	private boolean bEnableNextPage = false;
	private int mIndex = 0;// 当前搜索页码
	private EditText edit;
	private ImageView imageDelete;
	private TextView btnSearch;
	private View layout_search;
	/**
	 * False until the first idle scroll. Until then onScroll leaves the header's search box alone;
	 * afterwards it shows the box at the top and hides it past the top.
	 */
	private boolean bEnableAutoLocate = false;
	/**
	 * True from sending a request until processRequest runs; it blocks overlapping requests and
	 * makes refresh show the refreshing text instead of the count.
	 */
	private boolean bRefreshing = false;
	private String sSearch;
	/**
	 * True while the list holds local database songs. The next network reply clears them before
	 * adding its own, and no delayed waiting dialog is scheduled meanwhile.
	 */
	private boolean bReplaceLocale = false;
	private TextView nolist;
	private View layoutFoot;
	private TextView textSummary;
	private boolean bInited;
	private View rootView;
	/**
	 * Rows shown before the user first scrolls to the list end; MyAdapter.getCount caps at this
	 * while bFirstPage is true.
	 */
	private final int iFirstPageNum = 5;
	/**
	 * Last seen myconfig search page index. processUpdate redraws when it changes and keeps
	 * polling while it is below 2.
	 */
	private int iPageDataIndex = 0;
	private boolean bFirstPage = true;
	/**
	 * Set when the list is empty and the network type is 0; processUpdate then checks the network
	 * each second and starts the search once one appears.
	 */
	private boolean bRereshNetWork = false;
	private GuiderManager guiderManager = GuiderManager.getInstance();
	private View guider_bg;
	private View guider;
	

	
	/**
	 * Starts with no filter selected and takes the four popups' labels from the Dictionary
	 * singleton; ItemClickListener maps a picked label back to its value through the same
	 * Dictionary.
	 */
	public MusicSearch() {
		setPageName("MusicSearch");
		scene = -1;
		genre = -1;
		bpm = -1;
		duration = -1;
		Dictionary dictionary = Dictionary.getInstance();
		genreContent = dictionary.getGenreArray();
		sceneContent = dictionary.getSceneArray();
		durationContent = dictionary.getDurationArray();
		bpmContent = dictionary.getBpmArray();
	}
	
	
	/**
	 * Acts only while the overlay is visible, so repeated touches save nothing twice; bBpm picks
	 * which guide flag is marked done before saving.
	 */
	public void hideGuider(boolean bBpm) {
		if (guider_bg != null&& guider_bg.getVisibility() == View.VISIBLE) {
			guider_bg.setVisibility(View.GONE);
			if(bBpm) {
				guiderManager.setBpmSearch(false);
			}
			else {
				guiderManager.setDownload(false);
			}
			
			guiderManager.saveGuider();
		}
	}
	
	/**
	 * Shows the bpm guide overlay only while the guide manager still reports it pending; touching
	 * the background hides both views and records the guide as shown. Needs rootView, so it runs
	 * from init after inflation.
	 */
	private void initGuider(final boolean bBpm){
		if(guiderManager.getBpmSearch()) {
			guider_bg = rootView.findViewById(R.id.guider_bg);
			guider_bg.setVisibility(View.VISIBLE);
			guider = rootView.findViewById(R.id.guider_bpm);
			guider.setVisibility(View.VISIBLE);
			guider_bg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					guider.setVisibility(View.GONE);
					hideGuider(bBpm);
					return true;
				}
			});
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.music_search, container, false);
		nolist = (TextView)rootView.findViewById(R.id.no_list);
		
		// init does nothing unless bInited is already true.
		bInited = true;
		init(rootView);
		mMusicList = myconfig.getMusicSearchList();
		bFirstPage = true;
		// Empty list: try the local database first. A null list skips this and takes the else
		// branch like a filled one.
		if (mMusicList != null&& mMusicList.size() <= 0) {
			setSearchLocaleData();
			// Still empty after the database: with network type 0, flag the wait and let
			// processUpdate poll each second; otherwise request page 0 at once.
			if (mMusicList.size() <= 0) {
				
				myconfig.checkNetwork();
				if(myconfig.getNetworkType() == 0) {
					bRereshNetWork = true;
					getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE,1000);
				} else {
					setSearchNetData();
				}
				return rootView;
			} else {
				// Local songs were found, so bReplaceLocale is set and they stay on screen while
				// the network request runs.
				setSearchNetData();
			}
		} else {
			// A list that already holds songs counts as page 0 loaded, so paging continues from
			// page 1; polling starts only while the page index is below 2.
			bEnableNextPage = true;
			mIndex = 1;
			iPageDataIndex = myconfig.getSearchPageDataIndex();
			if(iPageDataIndex < 2) {
				getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE,1000);
			}
		}
		return rootView;
	}

	/**
	 * Empties the song list and frees each visible row's cover resources; header and footer rows
	 * carry no ViewHolder tag, hence the null check. The adapter reads mMusicList directly, so
	 * callers notify it afterwards.
	 */
	void releaseList() {
		if(mMusicList != null) {
			mMusicList.clear();
		}
		
		int iCount = listViewMusic.getChildCount();
		for (int i = 0; i < iCount; i++) {
			View v = listViewMusic.getChildAt(i);
			final ViewHolder holder = (ViewHolder)v.getTag();
			if(holder != null) {
				holder.corver.releaseResource();
			}
			v.destroyDrawingCache();
		}

		listViewMusic.destroyDrawingCache();
	}
	
	/**
	 * Called from onDestroy; a later processUpdate finds mMusicList null and returns early.
	 */
	void releaseResource() {
		releaseList();
		mMusicList = null;
		sceneContent = null;
		genreContent = null;
		bpmContent = null;
		durationContent = null;
	}
	
	/**
	 * Redraws rows and the footer summary from the current list and bRefreshing state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		refresh();
	}

	@Override
	public void onDestroy() {
		releaseResource();
		super.onDestroy();
	}
	
	/**
	 * The footer holds the summary text and the refreshing indicator that refresh toggles; it sits
	 * after the last song row in list positions.
	 */
	private void addListFoot() {

		View footView = LayoutInflater.from(rootView.getContext()).inflate(
				R.layout.list_foot, null);
		layoutFoot = footView.findViewById(R.id.layout_foot);
		textSummary = (TextView) footView.findViewById(R.id.list_summary);
		listViewMusic.addFooterView(footView);
	}

	/**
	 * The header is list position 0, which is why item clicks subtract one and paging compares
	 * against size + 1. Its search box starts hidden and appears when the list is scrolled to the
	 * top.
	 */
	private void addListHeader() {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.edittext_search, null);
		listViewMusic.addHeaderView(headerView);
		listViewMusic.setDividerHeight(1);
		layout_search = headerView.findViewById(R.id.layout_search);
		edit = (EditText) headerView.findViewById(R.id.edit_search);
		imageDelete = (ImageView) headerView.findViewById(R.id.btn_delete);
		btnSearch = (TextView) headerView.findViewById(R.id.btn_search);
		imageDelete.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
		layout_search.setVisibility(View.GONE);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// INVISIBLE keeps the delete button's space in the layout while the text is empty.
				if (s.length() > 0) {
					imageDelete.setVisibility(View.VISIBLE);
				} else {
					imageDelete.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void init(View view) {
		if (bInited) {
			searchBpm = (LinearLayout) view.findViewById(R.id.ll_search_bpm);
			searchGenra = (LinearLayout) view.findViewById(R.id.ll_search_genre);
			searchScene = (LinearLayout) view.findViewById(R.id.ll_search_scene);
			searchDuration = (LinearLayout) view.findViewById(R.id.ll_search_duration);
			textBpm = (TextView) view.findViewById(R.id.textView_search_bpm);
			textGenre = (TextView) view.findViewById(R.id.textView_search_genre);
			textScene = (TextView) view.findViewById(R.id.textView_search_scene);
			textDuration = (TextView) view.findViewById(R.id.textView_search_duration);
			searchBpm.setOnClickListener(listener);
			searchGenra.setOnClickListener(listener);
			searchScene.setOnClickListener(listener);
			searchDuration.setOnClickListener(listener);
			listViewMusic = (FlexiListView) view.findViewById(R.id.listView_searchFrag_musicList);
			listViewMusic.setSelector(R.drawable.music_list_item_bg);
			addListHeader();
			addListFoot();
			mAdapter = new MyAdapter(rootView.getContext());
			listViewMusic.setAdapter(mAdapter);
			listViewMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mMusicList != null) {
						// position 0 is the search header
						int iPos = position - 1;
						if (iPos >= 0 && iPos < mMusicList.size()) {
							gotoAlbumActivity(mMusicList.get(iPos));
						}
					}
				}
			});
			listViewMusic.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Only a finished scroll triggers snapping and paging, not every scroll frame.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						processListScroll();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Position 0 is the header: show its search box when it reaches the top, hide
					// it once the list moves past it.
					if (bEnableAutoLocate) {
						if (firstVisibleItem <= 0
								&& layout_search.getVisibility() == View.GONE) {
							layout_search.setVisibility(View.VISIBLE);
						} else if (firstVisibleItem >= 1
								&& layout_search.getVisibility() == View.VISIBLE) {
							layout_search.setVisibility(View.GONE);
						}
					}

				}
			});
			initGuider(true);
		}
	}

	/**
	 * Snaps the list so the header is either fully shown (position 0) or fully hidden (position
	 * 1), then checks whether the end of the list was reached.
	 */
	private void processListScroll() {
		if (!bEnableAutoLocate && listViewMusic.getFirstVisiblePosition() <= 0) {
			layout_search.setVisibility(View.VISIBLE);
		}
		if (listViewMusic.getFirstVisiblePosition() <= 0
				&& layout_search.getVisibility() == View.VISIBLE) {
			listViewMusic.smoothScrollToPosition(0);
		} else if (listViewMusic.getFirstVisiblePosition() == 1
				&& layout_search.getVisibility() == View.GONE) {
			listViewMusic.smoothScrollToPosition(1);
		}

		// From here on, onScroll controls the header's search box.
		bEnableAutoLocate = true;

		// Example with 12 songs on the first page: the adapter shows 5, so the list has 7
		// positions. Reaching position 6 clears bFirstPage, but 6 < 13, so the list just redraws
		// to all 12 rows. At the next end, position 13 is last and the next page is requested.
		if (listViewMusic.getLastVisiblePosition() == listViewMusic.getCount() - 1) {
			bFirstPage = false;
			// List positions include the header at 0 and the footer after the songs, so comparing
			// against size + 1 is true once every song row is visible. mMusicList must not be null here.
			if(listViewMusic.getLastVisiblePosition() >= mMusicList.size() + 1) {
				requestNextPageSearchNetData();
			}
			else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens AlbumActivity with the Music passed as a Serializable extra under "musicinfo".
	 */
	private void gotoAlbumActivity(Music info) {
		Intent intent = new Intent(rootView.getContext(),
				AlbumActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("musicinfo", info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Starts a search from the current filters and text at page mIndex, which the filter and
	 * search handlers reset to 0 first. Network songs are cleared at once; local database songs
	 * stay until processRequest replaces them.
	 */
	private void setSearchNetData() {
		// request music network data
		if (mMusicList != null) {
			if (!bReplaceLocale) {
				releaseList();
				mAdapter.notifyDataSetChanged();

			}

			bEnableNextPage = true;
			requestNextPageSearchNetData();
		}
	}

	/**
	 * Clears the list and fills it from the local database, then marks it as local so the next
	 * network reply replaces it instead of appending.
	 */
	private void setSearchLocaleData() {
		if (mMusicList != null&& myconfig.getDatabase() != null) {
			releaseList();
			List<Music> list = myconfig.getDatabase().getAllMusics(10,null, null, null);
			mMusicList.addAll(list);
			mAdapter.notifyDataSetChanged();
			bEnableNextPage = true;
			bReplaceLocale = true;
		}
	}

	/**
	 * Sends page mIndex and advances it, so consecutive calls ask for 0, 1, 2 and so on. Nothing
	 * is sent while paging is disabled or a reply is still pending.
	 */
	private void requestNextPageSearchNetData() {
		if (bEnableNextPage) {
			if (!bRefreshing) {
				String sRequest = mRequestSynthesizer.getMuiscSearchString(
						mIndex++, bpm, scene, genre, duration, sSearch);
				BelsazoRequestTask requestTask = new BelsazoRequestTask(
						getWeakHandler(), 0);
				requestTask.execute(sRequest);
				bRefreshing = true;
				// Message MSG_DELAY_PROCESS is queued only when no local songs are being shown, and
				// processRequest removes it, so it fires only if the reply takes longer than 400
				// ms.
				if (!bReplaceLocale) {
					getWeakHandler().sendEmptyMessageDelayed(
							BelsazoConstant.MSG_DELAY_PROCESS, 400);
				}
				refresh();

			}
		}
	}

	/**
	 * With no rows, shows the footer's refreshing text while a request is pending, otherwise the
	 * empty message. With rows, shows the refreshing text, or when idle the formatted adapter
	 * count, for example 5 on a first page of 12 songs.
	 */
	private void refresh() {
		String sListSummary = getResources().getString(R.string.refreshing).toString();

		textSummary.setText(sListSummary);
		if (mAdapter.getCount() <= 0) {
			if (bRefreshing) {
				nolist.setVisibility(View.GONE);
				layoutFoot.setVisibility(View.VISIBLE);
			} else {
				nolist.setVisibility(View.VISIBLE);
				layoutFoot.setVisibility(View.GONE);
			}
		} else {
			nolist.setVisibility(View.GONE);
			if (!bRefreshing) {
				String sListSummaryFormat = getResources().getString(R.string.list_summary);
				sListSummary = String.format(sListSummaryFormat,mAdapter.getCount());
			}

			textSummary.setText(sListSummary);

			layoutFoot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each filter bar opens a new popup below itself with that filter's labels and records which
	 * filter it is in mAdapterType.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_search_bpm: {
				mAdapterType = 0;
				createPop(v, bpmContent);
				searchPop.showAsDropDown(v);
				break;
			}
			case R.id.ll_search_genre: {
				mAdapterType = 1;
				createPop(v, genreContent);
				searchPop.showAsDropDown(v);
				break;
			}
			case R.id.ll_search_scene: {
				mAdapterType = 2;
				createPop(v, sceneContent);
				searchPop.showAsDropDown(v);
				break;
			}
			case R.id.ll_search_duration: {
				mAdapterType = 3;
				createPop(v, durationContent);
				searchPop.showAsDropDown(v);
				break;
			}
			// Clearing the text does not rerun the search; the old results stay until search is
			// tapped.
			case R.id.btn_delete: {
				sSearch = "";
				edit.setText(sSearch);
				break;
			}
			// Restarts from page 0 with the typed text plus the current filters.
			case R.id.btn_search: {
				sSearch = edit.getText().toString();
				mIndex = 0;
				setSearchNetData();
				break;
			}
			}
		}
	}

	/**
	 * Builds a fresh popup on each tap. The bar's label, taken as its first child, shows a pull-up
	 * arrow while the popup is open and a pull-down arrow again on dismiss.
	 */
	private void createPop(View v, String[] content) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_search, null);
		searchPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		searchGridView = (GridView) view.findViewById(R.id.gridView_searchPop);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.gridview_item, R.id.textView_gridview_item, content);

		searchGridView.setAdapter(adapter);
		searchGridView.setOnItemClickListener(new ItemClickListener());
		searchPop.setFocusable(true);

		final TextView textview = (TextView) ((LinearLayout) v).getChildAt(0);

		BitmapDrawable changed = (BitmapDrawable) getResources().getDrawable(
				R.drawable.pullup_arrow);

		changed.setBounds(0, 0, changed.getMinimumWidth(),
				changed.getMinimumHeight());

		// A non-null background lets the focusable popup close on an outside touch on platform
		// versions that require one.
		searchPop.setBackgroundDrawable(new PaintDrawable());
		textview.setCompoundDrawables(null, null, changed, null);
		searchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				BitmapDrawable changed = (BitmapDrawable) getResources()
						.getDrawable(R.drawable.pulldown_arrow);

				changed.setBounds(0, 0, changed.getMinimumWidth(),
						changed.getMinimumHeight());

				textview.setCompoundDrawables(null, null, changed, null);
			}
		});
		searchPop.setAnimationStyle(R.style.anim_pop);
	}

	/**
	 * Position 0 of every filter grid resets that filter to -1 and restores its default label;
	 * other positions set the label and look up the value by its text. Any pick closes the popup
	 * and restarts the search from page 0.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			TextView textview = (TextView) view;
			String sText = textview.getText().toString();
			Dictionary dictionary = Dictionary.getInstance();
			switch (mAdapterType) {
			case 0:
				if(position > 0) {
					textBpm.setText(sText);
					bpm = dictionary.getBpmByString(sText);
				}
				else {
					textBpm.setText(R.string.bpm);
					bpm = -1;
				}
				break;

			case 1:
				if(position > 0) {
					textGenre.setText(sText);
					genre = dictionary.getGenreByString(sText);
				}
				else {
					textGenre.setText(R.string.genre);
					genre = -1;
				}
				break;
			case 2:
				if(position > 0) {
					textScene.setText(sText);
					scene = dictionary.getSceneByString(sText);
				}
				else {
					textScene.setText(R.string.scene);
					scene = -1;
				}
				break;
			case 3:
				if(position > 0) {
					textDuration.setText(sText);
					duration = dictionary.getDurationByString(sText);
				}
				else {
					textDuration.setText(R.string.duration);
					duration = -1;
				}
				break;
			default:
				break;
			}
			searchPop.dismiss();
			mIndex = 0;
			setSearchNetData();
		}
	}

	/**
	 * Rows read mMusicList directly; getItem returns null and the click handler indexes the list
	 * itself with the header offset.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int iRet = 0;
			
			if(mMusicList == null) {
				iRet = 0;
			}
			else if(bFirstPage) {
				// The first page shows at most five rows: 12 songs give 5, 3 songs give 3.
				iRet = iFirstPageNum>= mMusicList.size() ? mMusicList.size() : iFirstPageNum;
			}
			else {
				iRet = mMusicList.size();
			}				
			
			return iRet;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMusicList != null) {
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder stored in their tag, so the view lookups run
				// once per inflated row.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.music_list_item,null);
					holder = new ViewHolder();
					holder.corver = (MusicCorver)convertView.findViewById(R.id.musiccorver);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.author = (TextView) convertView.findViewById(R.id.author);
					holder.trackLength = (TextView) convertView.findViewById(R.id.track_length);
					holder.bpm = (TextView) convertView.findViewById(R.id.music_bpm);
					holder.favorite = (TextView) convertView.findViewById(R.id.favorite);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Music info = mMusicList.get(position);
				holder.corver.setImageByMusicInfo(info);
				holder.name.setText(info.getName());
				holder.author.setText(info.getAuthor());
				holder.trackLength.setText(""
						+ util.formatTime(info.getTrackLength()));
				holder.bpm.setText(""+info.getBpm());
				holder.favorite.setText(""+info.getCollectCount());
				return convertView;
			}
			return null;
		}

	}

	/**
	 * Stored as each row's tag; releaseList reads it to free the cover's resources.
	 */
	public final class ViewHolder {
		public MusicCorver corver;
		public TextView name;
		public TextView author;
		public TextView trackLength;
		public TextView bpm;
		public TextView favorite;
	}
	
	

	/**
	 * Shows the waiting dialog, which processRequest destroys. If the bpm guide is done and the
	 * download guide is still pending, initGuider(false) is called instead.
	 */
	@Override
	protected void processDelayProcess() {
		super.processDelayProcess();
		if(!guiderManager.getBpmSearch() && guiderManager.getDownload())
		{
			initGuider(false);
		}
		else {
			mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog,
					getActivity(), R.string.refreshing);
		}

	}

	/**
	 * Re-posts MSG_PROGRESS_UPDATE each second while the page index is below 2 or the network is
	 * still awaited. A changed page index redraws the list, and a network that appears during the
	 * wait starts the search.
	 */
	@Override
	protected void processUpdate() {
		super.processUpdate();
		if(bInited) {
			if(iPageDataIndex !=  myconfig.getSearchPageDataIndex()) {
				iPageDataIndex =  myconfig.getSearchPageDataIndex();
				
				if(mMusicList == null) {
					return;
				}
				
				if(myconfig.isLogOut()) {
					Log.d(myconfig.getTag(), "Music Search processUpdate");
				}
				mAdapter.notifyDataSetChanged();
				refresh();
			}
		}
			
		if (mMusicList == null) {
			return;
		}
		// Any songs in the list end the wait for network.
		if (mMusicList.size() > 0) {
			bRereshNetWork = false;
		}
		if (bRereshNetWork) {
			myconfig.checkNetwork();
			if (myconfig.getNetworkType() != 0) {
				bRereshNetWork = false;
				setSearchNetData();
			} 
		} 
		
		if(iPageDataIndex < 2 || bRereshNetWork) {
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE,1000);
		}
		
	}


	/**
	 * Handles a request reply. The pending flag, the delayed dialog message and the dialog are
	 * cleared first, so each exit below leaves no waiting state behind.
	 */
	@Override
	protected void processRequest(Message message) {
		super.processRequest(message);
		bRefreshing = false;
		getWeakHandler().removeMessages(BelsazoConstant.MSG_DELAY_PROCESS);
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		if (mNetParse == null) {
			refresh();
			return;
		}
		
		Bundle bundle = message.getData();
		if(bundle == null) {
			return;
		}
		String sResult = bundle.getString("resultString");
		if (sResult == null) {
			refresh();
			return;
		}

		// A nonzero return code is shown through the hosting MusicMixActivity, and nothing is
		// added.
		int error = mNetParse.getRetCode(sResult);
		if (error != 0) {
			String sMsg = mNetParse.getRspMsg(sResult);
			MusicMixActivity activity = (MusicMixActivity) getActivity();
			activity.showError(error, sMsg);
			refresh();
			return;
		}

		List<Music> list = mNetParse.getMusicList(sResult);
		// An empty or missing page stops further paging. A missing list is not added below.
		if (list == null || list.size() <= 0) {
			bEnableNextPage = false;
		}

		// The first reply after local songs replaces them; later replies append, which is how
		// pages accumulate.
		if (mMusicList != null) {
			if (bReplaceLocale) {
				bReplaceLocale = false;
				releaseList();
			}
			if (list != null) {
				mMusicList.addAll(list);
			}
		}
		mAdapter.notifyDataSetChanged();
		refresh();
	}

}
