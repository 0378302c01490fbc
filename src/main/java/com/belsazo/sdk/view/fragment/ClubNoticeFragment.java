/*
 * Shows club notices in a load-more list. Tapping a notice opens PublishNoticeActivity with that
 * notice as JSON. The publish button opens the same activity flagged "isAddOperate" for members
 * and shows a prompt dialog for visitors. ClubDetailActivity delivers pages through stopRefresh,
 * whose page index decides the action. Index 2 or more appends to the shown notices, and index 1
 * or less replaces them and turns load-more on or off.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.view.activity.ClubDetailActivity;
import com.belsazo.sdk.view.activity.PublishNoticeActivity;
import com.belsazo.sdk.view.adapter.ClubNoticeRecyclerAdapter;
import com.belsazo.sdk.view.bean.ClubNotice;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.widget.EmptyRecyclerView;
import com.belsazo.sdk.view.widget.recyclerview_decoration.SpacesItemDecoration;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class ClubNoticeFragment extends BaseFragment implements SwipeLoadLayout.OnLoadMoreListener {
	private ClubNoticeRecyclerAdapter adapter;
	private ClubNoticeRecyclerAdapter.OnItemClickListener itemClickListener;
	private SwipeLoadLayout swipeLayout;
	public ClubNoticeFragment(){
		setPageName("ClubNoticeFragment");
	}
	/**
	 * Lazily created and reused so pages appended by stopRefresh land in the adapter the view
	 * displays.
	 */
	private ClubNoticeRecyclerAdapter getClubNoticeRecyclerAdapter() {
		if (adapter == null) {
			adapter = new ClubNoticeRecyclerAdapter();
		}
		return adapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_club_detail_viewpager_notice, null);
		swipeLayout = (SwipeLoadLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnLoadMoreListener(this);

		EmptyRecyclerView rv_club_notice = (EmptyRecyclerView) view.findViewById(R.id.swipe_target);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
		rv_club_notice.setEmptyView(emptyView);
		LinearLayoutManager lm=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		rv_club_notice.setLayoutManager(lm);
		rv_club_notice.setHasFixedSize(true);
		rv_club_notice.addItemDecoration(new SpacesItemDecoration(0));
		rv_club_notice.setItemAnimator(new DefaultItemAnimator());
		
		itemClickListener = new ClubNoticeRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int postion) {
				// The clicked position indexes the adapter's current notice list.
				ClubNotice clubNotice = getClubNoticeRecyclerAdapter().getClubNoticeList().get(postion);
				viewNotice(clubNotice);
			}
		};
		getClubNoticeRecyclerAdapter().setOnItemClickLister(itemClickListener);
		rv_club_notice.setAdapter(getClubNoticeRecyclerAdapter());

		TextView btn_publish_notice = (TextView) view.findViewById(R.id.btn_publish_notice);
		// Final so the click listener can capture it; the fragment needs an arguments bundle, and
		// a missing key counts as a member.
		final boolean isMember = getArguments().getBoolean("isMember", true);
		btn_publish_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// visitors are not allowed to publish notices
				if (!isMember) {
					// Visitors see only a prompt; any button dismisses it and nothing else
					// happens.
					new MaterialDialog.Builder(getActivity())
							.title(R.string.prompt)
							.content(R.string.visitors_permissions)
							.positiveText(R.string.ok)
							.onAny(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									switch (which) {
										case POSITIVE:
											break;
									}
								}
							})
							.show();
				} else {
					startPublishNoticeActivity();
				}
			}
		});
		
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Opens the same activity as viewNotice, but with "isAddOperate" true and no notice string.
	 */
	private void startPublishNoticeActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PublishNoticeActivity.class);
		intent.putExtra("isAddOperate",true);
		startActivity(intent);
	}
	/**
	 * The notice is passed as a JSON string from JsonHelper under "clubNoticeString".
	 */
	private void viewNotice(ClubNotice clubNotice){
		Intent intent = new Intent(getActivity(), PublishNoticeActivity.class);
		String clubNoticeString = JsonHelper.createJsonString(clubNotice);
		intent.putExtra("clubNoticeString", clubNoticeString);
		startActivity(intent);
	}
	public void stopRefresh(List<ClubNotice> list,int index){
		// Later pages: an empty or null page only marks the swipe layout as having nothing more
		// and keeps the shown notices. Otherwise loading stops and the page is appended, so 15
		// shown plus 15 at index 2 gives 30.
		if(index > 1){
			if(list == null || list.size() <=0 ){
				if(swipeLayout != null){
					swipeLayout.setLoadingNothing();
				}
				return;
			}
			if(swipeLayout != null){
				swipeLayout.setLoadingMore(false);
			}
			List<ClubNotice> clubNoticeList = getClubNoticeRecyclerAdapter().getClubNoticeList();
			clubNoticeList.addAll(list);
			refreshList(clubNoticeList);
		}else{
			// First page: when empty, load-more is switched off so the user cannot keep pulling
			// for pages.
			if(list == null || list.size() <=0 ){
				if(swipeLayout != null){
					swipeLayout.setLoadMoreEnabled(false);
					swipeLayout.setLoadingNothing();
				}
				// Replaces the shown notices with an empty list rather than handing the adapter
				// null, so a refresh with no results clears the old ones.
				list = new ArrayList<ClubNotice>();
			}else{
				if(swipeLayout != null){
					// A non-empty first page turns load-more back on, since an earlier empty first
					// page may have switched it off.
					swipeLayout.setLoadMoreEnabled(true);
				}
			}
			refreshList(list);
		}
	}
	/**
	 * Only the swipe layout's state changes; the current notices stay.
	 */
	public void stopRefreshWithError(){
		if(swipeLayout != null){
			swipeLayout.setLoadingError();
		}
	}
	private void refreshList(List<ClubNotice> list) {
		getClubNoticeRecyclerAdapter().setClubNoticeList(list);
	}
	/**
	 * Nothing is requested while the fragment has no parent activity; otherwise the result arrives
	 * via stopRefresh.
	 */
	@Override
	public void onLoadMore() {
		if(getParentActivity() != null){
			((ClubDetailActivity)getParentActivity()).nextRefreshClubNoticeFragmentList();
		}
	}
}
