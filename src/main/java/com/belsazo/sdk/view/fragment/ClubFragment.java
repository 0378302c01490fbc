/*
 * Shows the club grid inside MainActivity, wires pull-to-refresh to the activity's club loading,
 * and receives the loaded list back through stopRefresh(List). The last grid position opens the
 * create-club flow. Any other position stores the chosen club in the shared exchange and opens its
 * detail screen with an image transition. Creating a club needs a positive uid plus both a saved
 * mobile and a saved email. Each lifecycle step casts the host to MainActivity, so the fragment
 * expects that activity as its host.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Club;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.model.database.SettingsHelper;
import com.belsazo.sdk.model.manager.UserDataManager;
import com.belsazo.sdk.view.activity.ClubDetailActivity;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.ClubAdapter;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.transition.ActivityTransitionLauncher;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.List;

public class ClubFragment extends BaseFragment implements
        SwipeLoadLayout.OnRefreshListener, MainActivity.OnMessagePushListener {
    private ClubAdapter clubAdapter;
    private View rootView;

    public ClubFragment() {
        setPageName("ClubFragment");
    }

    /**
     * The detail screen gets the club name as an extra, and the transition animates from the
     * tapped cell using the club's back image URL.
     */
    private void startClubDetailActivity(View view, Club club) {
        Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
        intent.putExtra("clubName", club.getName());
        ActivityTransitionLauncher.with(getActivity()).from(view).image(club.getBackImageUrl()).launch(intent, true);
    }

    private void gotoCreateClub() {
        int uid = UserDataManager.getInstance().getUid();
        // A uid of zero or below means no logged-in user; only the positive button leads to login,
        // and any button dismisses.
        if (0 >= uid) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.prompt)
                    .content(R.string.login_then_create_club)
                    .positiveText(R.string.login)
                    .negativeText(R.string.i_know)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            switch (which) {
                                case POSITIVE:
                                    ((MainActivity) getActivity()).startLoginActivity();
                                    break;
                            }
                        }
                    }).show();

        } else {
            String bingMobile = SettingsHelper.getString(
                    "settingUserMobile", "");
            String bingEmail = SettingsHelper.getString(
                    "settingUserEmail", "");
            // If either the mobile or the email setting is empty, only an informational dialog
            // appears and no create screen opens.
            if (TextUtils.isEmpty(bingMobile) || TextUtils.isEmpty(bingEmail)) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.prompt)
                        .content(R.string.login_then_create_music_limit)
                        .negativeText(R.string.i_know)
                        .show();
            } else {
                CreateClubFragment createClubFragment = new CreateClubFragment();
                ((MainActivity) getActivity()).pushFragment(createClubFragment, "CreateClub");
            }
        }
    }

    /**
     * Builds a fresh adapter on each call and does nothing before onCreateView has set rootView.
     */
    public void refresh() {
        if (rootView != null) {
            GridView gv_clubs = (GridView) rootView.findViewById(R.id.swipe_target);
            clubAdapter = new ClubAdapter(getContext());
            gv_clubs.setAdapter(clubAdapter);
            gv_clubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != clubAdapter) {
                        // The last position is the create entry: with a list of 5, position 4
                        // calls gotoCreateClub and positions 0 to 3 open clubs.
                        if (position == clubAdapter.getClubList().size() - 1) {
                            gotoCreateClub();
                        } else {
                            Club club = clubAdapter.getClubList().get(position);
                            getMyConfig().getMemExchange().setCurrentClub(club);
                            startClubDetailActivity(view, club);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the shared need-refresh flag to the activity, which decides whether to force a
     * reload.
     */
    private void refreshList() {
        if (getMyConfig().getMemExchange().getNeedRefreshClubList()) {
            ((MainActivity) getActivity()).startRefreshClubFragmentList(true);
        } else {
            ((MainActivity) getActivity()).startRefreshClubFragmentList(false);
        }
    }

    /**
     * The spinner always stops, but only a non-empty list replaces the adapter data and clears the
     * need-refresh flag. A null or empty result keeps the flag set, so the next onResume asks for
     * a forced reload again.
     */
    public void stopRefresh(List<Club> clubList) {
        getSwipeRefreshLayout().setRefreshing(false);
        if(clubList!=null&&clubList.size()>0) {
            if (clubAdapter != null) {
                clubAdapter.setList(clubList);
            }
            getMyConfig().getMemExchange().setNeedRefreshClubList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume requests a club list refresh and makes the activity's bottom bar visible.
        refreshList();
        ((MainActivity) getActivity()).bottom_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessagePush() {
        // Redraws the current data without fetching anything.
        if (null != clubAdapter) {
            clubAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_club, container, false);
        SwipeLoadLayout swipeLayout = (SwipeLoadLayout) rootView.findViewById(R.id.swipe_container);
        setSwipeRefreshLayout(swipeLayout);
        // Pull-to-refresh calls back into onRefresh on this fragment.
        getSwipeRefreshLayout().setOnRefreshListener(this);
        ((MainActivity) getActivity()).setToolbar(false, R.string.title_fragment_club);
        ((MainActivity) getActivity()).setOnMessagePushListener(this);
        // Must run after rootView is assigned, since refresh does nothing while it is null.
        refresh();
        return rootView;
    }

    /**
     * Manual pulls always request the non-forced refresh, regardless of the need-refresh flag.
     */
    @Override
    public void onRefresh() {
        ((MainActivity) getActivity()).startRefreshClubFragmentList(false);

    }

    @Override
    public void onDestroy() {
        // The push listener is cleared afterwards so the activity stops notifying this destroyed
        // fragment.
        super.onDestroy();
        ((MainActivity) getActivity()).setOnMessagePushListener(null);
        Logger.e("TT","ClubFragment-->onDestroy");
    }

}
