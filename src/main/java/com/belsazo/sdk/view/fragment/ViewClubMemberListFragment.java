/*
 * Shows a club's members in a vertical list with swipe-to-load-more paging, inside a
 * ViewClubMemberActivity that fetches the list and carries out the share, info and removal
 * actions. Building the view requests the member list and sets the page counter to 1. Each
 * non-empty refresh, once the adapter exists, appends its members to the adapter's list and
 * advances the counter. onLoadMore then asks the host for the page the counter names. An empty or
 * null result during a load-more tells the swipe layout there is nothing left.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Club;
import com.belsazo.sdk.view.activity.ViewClubMemberActivity;
import com.belsazo.sdk.view.adapter.ClubMemberRecyclerAdapter;
import com.belsazo.sdk.view.bean.ClubMember;
import com.belsazo.sdk.view.widget.recyclerview_decoration.SpacesItemDecoration;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.List;

public class ViewClubMemberListFragment extends BaseFragment implements SwipeLoadLayout.OnLoadMoreListener {
    private SwipeLoadLayout swipeLayout;
    private RecyclerView list_club_member;
    private TextView textMembers;
    private ClubMemberRecyclerAdapter adapter;
    /**
     * Page number for the next load-more request. It is 1 after onCreateView and goes up by one
     * per non-empty refresh.
     */
    private int clubMembersIndex;

    public ViewClubMemberListFragment() {
        super();
        setPageName("ViewClubMemberListFragment");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_club_member_list, container, false);
        textMembers = (TextView) rootView.findViewById(R.id.tv_club_friends_count);
        swipeLayout = (SwipeLoadLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnLoadMoreListener(this);

        list_club_member = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list_club_member.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        list_club_member.setItemAnimator(itemAnimator);
        list_club_member.addItemDecoration(new SpacesItemDecoration(10));
        getClubMemberRecyclerAdapter().setOnItemClickLister(new ClubMemberRecyclerAdapter.OnItemClickListener() {
            // As in the grid fragment, the last position is the share entry: with three items,
            // position 2 shares the club, while positions 0 and 1 open that member's info.
            @Override
            public void onAvatarClick(int position) {
                // 最后一项为分享入口
                if (position == getClubMemberList().size() - 1) {
                    ((ViewClubMemberActivity) getActivity()).shareClub();
                } else{
                    ((ViewClubMemberActivity) getActivity()).startClubMemberInfoActivity(getClubMemberList().get(position));
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // Entries without a member or user are skipped silently.
                if (getClubMemberList().get(position) != null && getClubMemberList().get(position).getUser() != null) {
                    ((ViewClubMemberActivity) getActivity()).sendRemoveClubMemberRequest(getClubMemberList().get(position).getUser().getId());
                }
            }
        });
        getClubMemberRecyclerAdapter().setEnableDelete(true);
        list_club_member.setAdapter(getClubMemberRecyclerAdapter());


        ((ViewClubMemberActivity) getActivity()).sendClubMemberListRequest();
        // After the initial list arrives through a non-empty refresh, this becomes 2, which is the
        // page the next onLoadMore requests.
        clubMembersIndex = 1;
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Appends instead of replacing, so each page adds to the earlier ones. Any running load-more
     * indicator is stopped first.
     */
    public void refresh(List<ClubMember> list) {
        if (list != null && list.size() > 0) {
            if (swipeLayout != null && swipeLayout.isLoadingMore()) {
                swipeLayout.setLoadingMore(false);
            }
            // Stays 0 when there is no adapter, so the label then shows 0.
            int membersCount = 0;
            if (adapter != null) {
                adapter.getClubMemberList().addAll(list);
                adapter.notifyDataSetChanged();
                // Needs a current club at this point.
                membersCount = getClub().getMemberCount();
                if(list.size()>0) clubMembersIndex++;
            }

            if (textMembers != null) {
                textMembers.setText(String.valueOf(membersCount));
            }
        } else {
            // Nothing to add: the list and counter stay as they are, and only a running load-more
            // is marked as finding nothing.
            if (swipeLayout != null && swipeLayout.isLoadingMore()) {
                swipeLayout.setLoadingNothing();
            }
        }
    }

    private Club getClub() {
        return getMyConfig().getMemExchange().getCurrentClub();
    }

    private ClubMemberRecyclerAdapter getClubMemberRecyclerAdapter() {
        if (adapter == null) {
            // Created lazily with argument 2 and shared by the click handlers, setAdapter and
            // refresh.
            adapter = new ClubMemberRecyclerAdapter(2);
        }
        return adapter;
    }

    private List<ClubMember> getClubMemberList() {
        return getClubMemberRecyclerAdapter().getClubMemberList();
    }


    @Override
    public void onLoadMore() {
        // Skips the request while detached from an activity. Otherwise it asks for page
        // clubMembersIndex, for example page 2 after one non-empty refresh.
        if (getActivity() != null) {
            ((ViewClubMemberActivity) getActivity()).sendClubMemberListRequest(clubMembersIndex);
        }
    }
}
