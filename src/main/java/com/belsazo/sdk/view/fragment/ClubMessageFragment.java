/*
 * Shows a club's messages in a load-more list and lets members type and send a new one. The
 * hosting ClubDetailActivity supplies the data: onLoadMore asks it for the next page, and it
 * answers through stopRefresh or stopRefreshWithError. Sending hides the keyboard, disables the
 * send button and passes the typed text to the activity's sendAddClubMessageRequest. The next
 * stopRefresh call re-enables the button and closes the input box. The adapter is kept in a field,
 * so the list it holds survives a rebuild of the view.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.view.activity.ClubDetailActivity;
import com.belsazo.sdk.view.activity.LeaveMessageActivity;
import com.belsazo.sdk.view.adapter.ClubMessageRecyclerAdapter;
import com.belsazo.sdk.view.animation.LayoutAnimationUtils;
import com.belsazo.sdk.view.bean.ClubMessage;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.widget.EmptyRecyclerView;
import com.belsazo.sdk.view.widget.recyclerview_decoration.SpacesItemDecoration;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.List;

public class ClubMessageFragment extends BaseFragment implements
		SwipeLoadLayout.OnLoadMoreListener {
	private EmptyRecyclerView rv_club_message;
	private ClubMessageRecyclerAdapter adapter;
	private SwipeLoadLayout swipeLayout;
	private TextView btn_leave_message;
	/**
	 * Shown in place of btn_leave_message while the user types; showInputMessageBox and
	 * hideInputMessageBox swap the two.
	 */
	private View viewInputMessageGroup;
	private EditText txt_message;
	/**
	 * One listener serves the leave, send and cancel buttons and picks the action by view id.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Disabled from the moment a message is sent until stopRefresh runs, which blocks repeated
	 * sends.
	 */
	private TextView btn_send;
	public ClubMessageFragment() {
		setPageName("ClubMessageFragment");
	}

	/**
	 * Creates the adapter on first use and returns the same instance afterwards, so stopRefresh
	 * called before onCreateView still fills the adapter that the view attaches later.
	 */
	private ClubMessageRecyclerAdapter getClubMessageRecyclerAdapter() {
		if (adapter == null) {
			adapter = new ClubMessageRecyclerAdapter();
		}
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(
				R.layout.activity_club_detail_viewpager_message, null);

		swipeLayout = (SwipeLoadLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnLoadMoreListener(this);

		rv_club_message = (EmptyRecyclerView) view
				.findViewById(R.id.swipe_target);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
		rv_club_message.setEmptyView(emptyView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		rv_club_message.setLayoutManager(linearLayoutManager);
		rv_club_message.addItemDecoration(new SpacesItemDecoration(10));
		rv_club_message.setHasFixedSize(true);
		rv_club_message.setLayoutAnimation(LayoutAnimationUtils.getModalInAnimationController());

		rv_club_message.setAdapter(getClubMessageRecyclerAdapter());

		btn_leave_message = (TextView) view.findViewById(R.id.btn_leave_message);
		viewInputMessageGroup = view.findViewById(R.id.input_message_group);
		txt_message = (EditText) view.findViewById(R.id.txt_message);

		// The fragment must be created with an arguments bundle, because getArguments would
		// otherwise return null here; a missing "isMember" key counts as a member.
		boolean isMember = getArguments().getBoolean("isMember", true);
		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_leave_message:
					// visitors are not allowed to leave messages
					if(!isMember){
						// Visitors get only a prompt dialog; any button just dismisses it.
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
					}else {
						showInputMessageBox();
					}
					break;
				case R.id.btn_send:
					sendMessage();
					break;
				case R.id.btn_cancel:
					hideInputMessageBox();
					break;
				default:
					break;
				}
			}
		};
		btn_leave_message.setOnClickListener(clickListener);
		btn_send = (TextView) view.findViewById(R.id.btn_send);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_send.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);

		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Clears text left from a previous attempt, focuses the field and asks the input method
	 * service to show the keyboard for it.
	 */
	private void showInputMessageBox() {
		viewInputMessageGroup.setVisibility(View.VISIBLE);
		btn_leave_message.setVisibility(View.GONE);
		txt_message.setText("");
		txt_message.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) txt_message
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(txt_message, 0);
	}
	/**
	 * Skipped when the fragment is detached, since getContext would then have no context to supply
	 * the input service, and before onCreateView has built the input box.
	 */
	private void hideInputMessageBox() {
		if (getActivity() != null && txt_message != null) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_message.getWindowToken(), 0);
			viewInputMessageGroup.setVisibility(View.GONE);
			btn_leave_message.setVisibility(View.VISIBLE);
		}
	}
	private void sendMessage() {
		processLeaveMessage();
	}
	private void startLeaveMessageActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LeaveMessageActivity.class);
		startActivity(intent);
	}

	/**
	 * The host passes a page of messages and its page index. The input box is closed and send
	 * re-enabled first, so a finished send resets the UI even when the page is empty. A null or
	 * empty page only marks the swipe layout as having nothing more and keeps the current list.
	 */
	public void stopRefresh(List<ClubMessage> list, int index) {
		hideInputMessageBox();
		if(btn_send != null){
			btn_send.setEnabled(true);
		}
		if (list == null || list.size() <= 0) {
			if (swipeLayout != null) {
				swipeLayout.setLoadingNothing();
			}
			return;
		}
		if (swipeLayout != null) {
			swipeLayout.setLoadMoreEnabled(true);
			swipeLayout.setLoadingMore(false);
		}
		// Index 3 or more appends: with 20 messages shown and 5 received at index 3, the adapter
		// ends with 25. Index 2 or less replaces the list and scrolls to the top.
		if (index > 2) {
			List<ClubMessage> clubMessageList = getClubMessageRecyclerAdapter()
					.getClubMessageList();
			// Appends to the list object the adapter returns, then hands that same list back so
			// the adapter shows it.
			clubMessageList.addAll(list);
			refreshList(clubMessageList);
		} else {
			if (rv_club_message != null) {
				rv_club_message.scrollToPosition(0);
			}
			refreshList(list);
		}
	}
	/**
	 * Only the swipe layout's state changes; the shown list is kept.
	 */
	public void stopRefreshWithError() {
		if (swipeLayout != null) {
			swipeLayout.setLoadingError();
		}
	}
	private void refreshList(List<ClubMessage> list) {
		getClubMessageRecyclerAdapter().setClubMessageList(list);
	}
	/**
	 * Asks the host for the next page; the result comes back through stopRefresh.
	 */
	@Override
	public void onLoadMore() {
		((ClubDetailActivity) getParentActivity()).nextRefreshClubMessageFragmentList();
	}

	/**
	 * Hides the keyboard before reading the field, then passes the text on as a String.
	 */
	private void processLeaveMessage(){
		if(txt_message != null){
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_message.getWindowToken(), 0);
			String message = txt_message.getText().toString();
			leaveMessage(message);
		}
	}
	/**
	 * The request goes out only while a parent activity exists.
	 */
	private void leaveMessage(String sMessage){
		if(btn_send != null){
			btn_send.setEnabled(false);
		}

		if (getParentActivity() != null) {
			((ClubDetailActivity) getParentActivity()).sendAddClubMessageRequest(sMessage);
		}
	}
}
