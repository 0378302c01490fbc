/*
 * Shows club news in a load-more list. Tapping an entry opens ClubMemberInfoActivity with that
 * entry serialized as JSON and the "isFromClubNews" flag set. Pages are requested from
 * ClubDetailActivity in onLoadMore and come back through stopRefresh. Every non-empty page is
 * appended to the adapter's list. A timeline view is visible only while that list has items.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.view.activity.ClubDetailActivity;
import com.belsazo.sdk.view.activity.ClubMemberInfoActivity;
import com.belsazo.sdk.view.adapter.ClubNewsRecyclerAdapter;
import com.belsazo.sdk.view.bean.ClubNews;
import com.belsazo.sdk.view.widget.EmptyRecyclerView;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.List;

public class ClubNewsFragment extends BaseFragment implements SwipeLoadLayout.OnLoadMoreListener{
	
	private ClubNewsRecyclerAdapter adapter;
	private ClubNewsRecyclerAdapter.MyItemClickListener itemClickListener;
	private SwipeLoadLayout swipeLayout;
	/**
	 * Kept in a field so refreshList can hide it when the list is empty and show it again when
	 * items arrive.
	 */
	private View time_line;

	public ClubNewsFragment(){
		setPageName("ClubNewsFragment");
    }
	/**
	 * Lazily created and reused, so appended pages go to the same adapter the recycler view shows.
	 */
	private ClubNewsRecyclerAdapter getClubNewsRecyclerAdapter() {
		if (adapter == null) {
			adapter = new ClubNewsRecyclerAdapter();
		}
		return adapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_club_detail_viewpager_news, null);

		swipeLayout = (SwipeLoadLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnLoadMoreListener(this);

		time_line = view.findViewById(R.id.time_line);
		
		EmptyRecyclerView rv_club_news = (EmptyRecyclerView) view.findViewById(R.id.swipe_target);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
		rv_club_news.setEmptyView(emptyView);
		LinearLayoutManager lm=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		rv_club_news.setLayoutManager(lm);
		rv_club_news.setHasFixedSize(true);
		rv_club_news.setItemAnimator(new DefaultItemAnimator()); 
		
		itemClickListener = new ClubNewsRecyclerAdapter.MyItemClickListener() {
			@Override
			public void onItemClick(View view,int postion) {
				// The clicked position indexes straight into the adapter's current list.
				ClubNews clubNews = getClubNewsRecyclerAdapter().getClubNewsList().get(postion);
				startClubMemberInfoActivity(clubNews);
			}
		};
		getClubNewsRecyclerAdapter().setOnItemClickListener(itemClickListener);
		
		rv_club_news.setAdapter(getClubNewsRecyclerAdapter());
		
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * The news item travels as a JSON string from JsonHelper, not as an object, with the parent
	 * activity as the intent's context.
	 */
	private void startClubMemberInfoActivity(ClubNews clubNews) {
		Intent intent = new Intent();
		intent.putExtra("isFromClubNews",true);
		String clubNewsString = JsonHelper.createJsonString(clubNews);
		intent.putExtra("clubNews",clubNewsString);
		intent.setClass(getParentActivity(),ClubMemberInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * There is no page index, so every non-empty page is appended, including the first: 10 shown
	 * plus 10 received gives 20. A null or empty page marks the swipe layout as having nothing
	 * more and returns without touching the list or the timeline.
	 */
	public void stopRefresh(List<ClubNews> list){
		if(list == null || list.size() <=0 ){
			if(swipeLayout != null){
				swipeLayout.setLoadingNothing();
			}
			return;
		}
		if(swipeLayout != null){
			swipeLayout.setLoadMoreEnabled(true);
			swipeLayout.setLoadingMore(false);
		}
		List<ClubNews> clubNewsList = getClubNewsRecyclerAdapter().getClubNewsList();
		clubNewsList.addAll(list);
		refreshList(clubNewsList);
	}
	public void stopRefreshWithError(){
		if(swipeLayout != null){
			swipeLayout.setLoadingError();
		}
	}
	/**
	 * After setting the list, a null or zero-size list hides the timeline and any other shows it.
	 * The null checks cover calls made before onCreateView.
	 */
	private void refreshList(List<ClubNews> list) {
		getClubNewsRecyclerAdapter().setClubNewsList(list);
		if(getClubNewsRecyclerAdapter().getClubNewsList() == null ||
				getClubNewsRecyclerAdapter().getClubNewsList().size() == 0) {
			if (time_line != null) {
				time_line.setVisibility(View.GONE);
			}
		}else {
			if(time_line != null){
				time_line.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Nothing is requested while the fragment has no parent activity.
	 */
	@Override
	public void onLoadMore() {
		if(getParentActivity() != null){
			((ClubDetailActivity)getParentActivity()).nextRefreshClubNewsFragmentList();
		}
	}
}
