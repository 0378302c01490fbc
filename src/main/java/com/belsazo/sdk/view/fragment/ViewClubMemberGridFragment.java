/*
 * Shows a club's members in a four-column grid inside a ViewClubMemberActivity, which it calls to
 * fetch the list, share the club, open a member's details and remove a member. The member list
 * lives in the lazily created adapter, and both click handlers and refresh reach it through
 * getClubMemberList. Building the view asks the host for the member list. refresh replaces the
 * adapter's list and rewrites the count labels from the current club held in the shared config.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Club;
import com.belsazo.sdk.model.manager.UserDataManager;
import com.belsazo.sdk.view.activity.ViewClubMemberActivity;
import com.belsazo.sdk.view.adapter.ClubMemberRecyclerAdapter;
import com.belsazo.sdk.view.bean.ClubMember;

import java.util.List;

public class ViewClubMemberGridFragment extends BaseFragment {
    private RecyclerView rv_club_member;
    private ClubMemberRecyclerAdapter rvAdapter;
    private TextView textMembers;
    private TextView btn_view_all_member;

    public ViewClubMemberGridFragment() {
        super();
        setPageName("ViewClubMemberGridFragment");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_club_member_grid, container, false);
        textMembers = (TextView) rootView.findViewById(R.id.tv_club_friends_count);
        btn_view_all_member = (TextView) rootView.findViewById(R.id.btn_view_all_member);

        rv_club_member = (RecyclerView) rootView.findViewById(R.id.rv_club_member);
        // Four columns per row, scrolling vertically, not reversed.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        rv_club_member.setLayoutManager(gridLayoutManager);
        rv_club_member.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rv_club_member.setItemAnimator(itemAnimator);
        getClubMemberRecyclerAdapter().setOnItemClickLister(new ClubMemberRecyclerAdapter.OnItemClickListener() {
            // Every cast here assumes the host is a ViewClubMemberActivity. The last position is
            // the share entry: with five items, position 4 calls shareClub, and positions 0 to 3
            // open that member's info.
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
                // Removal needs both an entry and its user, and an entry lacking either sends no
                // request.
                if (getClubMemberList().get(position) != null && getClubMemberList().get(position).getUser() != null) {
                    ((ViewClubMemberActivity) getActivity()).sendRemoveClubMemberRequest(getClubMemberList().get(position).getUser().getId());
                }
            }
        });
        getClubMemberRecyclerAdapter().setEnableDelete(true);
        // Creator status is read once, from whichever club is current when the view is built.
        getClubMemberRecyclerAdapter().setIsClubCreator(isClubCreator());
        rv_club_member.setAdapter(getClubMemberRecyclerAdapter());

        // getArguments must be set before the view is built. A missing isMember key counts as a
        // member, so the quit button hides only for the creator or an explicit false.
        if (!getArguments().getBoolean("isMember", true) ||isClubCreator()) {
            rootView.findViewById(R.id.btn_quit_club).setVisibility(View.GONE);
        }
        ((ViewClubMemberActivity) getActivity()).sendClubMemberListRequest();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Replaces the list only when the adapter and list both exist, but always rewrites both
     * labels. It therefore needs onCreateView to have set the text views and a current club to
     * exist. For example, a member count of 12 shows "12" and the formatted count string.
     */
    public void refresh(List<ClubMember> list) {
        if (rvAdapter != null && list != null) {
            rvAdapter.setClubMemberList(list);
        }
        String members =  String.format(getResources().getString(R.string.activity_view_club_member_count_format), getClub().getMemberCount());
        textMembers.setText(String.valueOf(getClub().getMemberCount()));
        btn_view_all_member.setText(members);

    }

    /**
     * Created on first use with argument 1, so the listener, setAdapter and refresh all share one
     * instance.
     */
    private ClubMemberRecyclerAdapter getClubMemberRecyclerAdapter() {
        if (rvAdapter == null) {
            rvAdapter = new ClubMemberRecyclerAdapter(1);
        }
        return rvAdapter;
    }

    private List<ClubMember> getClubMemberList() {
        return getClubMemberRecyclerAdapter().getClubMemberList();
    }

    private Club getClub() {
        return getMyConfig().getMemExchange().getCurrentClub();
    }

    /**
     * True only when a current club exists and its uid equals the uid UserDataManager returns.
     */
    public boolean isClubCreator() {
        return getClub() != null  && getClub().getUid() == UserDataManager.getInstance().getUid();
    }

}
