/*
 * Discovery tab that shows two swipeable pages in a BounceViewPager: a competition list and a
 * video list, each a ListView inside a SwipeLoadLayout. MainActivity does all loading. onResume
 * asks it to refresh, pull-to-refresh and load-more call its methods, and it sends results back
 * through showCompetitionList, showVideoList and the two error methods. Load-more on each page
 * stays off until that page receives a non-empty result. ignorePreCache is shared between these
 * steps: opening a video sets it, a first page of competitions clears it, and the next onResume
 * passes it on. Tapping a row opens a detail screen with the item serialised to JSON.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.activity.VideoDetailActivity;
import com.belsazo.sdk.view.activity.WebViewActivity;
import com.belsazo.sdk.view.adapter.CompetitionAdapter;
import com.belsazo.sdk.view.adapter.VideoAdapter;
import com.belsazo.sdk.view.adapter.ViewPagerAdapter;
import com.belsazo.sdk.view.animation.DepthPageTransformer;
import com.belsazo.sdk.view.bean.Competition;
import com.belsazo.sdk.view.bean.Video;
import com.belsazo.sdk.view.widget.BounceViewPager;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing the competition list and video list
 */
public class DiscoveryFragment extends BaseFragment {

    private BounceViewPager viewpager_discovery;
    private CompetitionAdapter competitionAdapter;
    private VideoAdapter videoAdapter;

    private SwipeLoadLayout video_swipeLayout;
    private SwipeLoadLayout.OnRefreshListener mVideoRefreshListener;
    private SwipeLoadLayout.OnRefreshListener mCompetitionRefreshListener;
    private SwipeLoadLayout.OnLoadMoreListener mCompetitionLoadMoreListener;
    private SwipeLoadLayout.OnLoadMoreListener mVideoLoadMoreListener;
    private SwipeLoadLayout competition_swipeLayout;

    /**
     * whether to ignore the pre cache when refreshing the lists
     */
    private boolean ignorePreCache = false;

    public DiscoveryFragment() {
        setPageName(DiscoveryFragment.class.getSimpleName());

        // Required empty public constructor
    }

    /**
     * Runs on every resume, including the return from a detail screen, so the flag set by
     * GoToVideoDetailActivity reaches the next refresh request.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).startRefreshDiscoveryFragmentList(ignorePreCache);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = initViews(inflater, container);
        // Must follow initViews, because the indicator is bound to viewpager_discovery, which
        // initViews creates.
        setIndicatorTitle();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompetitionRefreshListener = null;
        mVideoRefreshListener = null;
        mCompetitionLoadMoreListener = null;
        mVideoLoadMoreListener = null;
    }

    public void setIndicatorTitle() {
        ((MainActivity) getActivity()).setToolbar(false, R.string.activity_main_discovery);
        String[] mTitles = {getContext().getString(R.string.activity_main_discovery_competition),
                getContext().getString(R.string.activity_main_discovery_video)};
        ((MainActivity) getActivity()).setIndicator(viewpager_discovery, mTitles);

    }

    /**
     * Init view objects
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_competition, container, false);
        List<View> views = new ArrayList<View>();
        // Init competition
        viewpager_discovery = (BounceViewPager) view.findViewById(R.id.viewpager_discovery);
        View sport_list = inflater.inflate(R.layout.fragment_competition_sport_list, null);
        competition_swipeLayout = (SwipeLoadLayout) sport_list.findViewById(R.id.swipe_container);
        // Stays off until showCompetitionList receives a non-empty list; the video page below
        // follows the same rule.
        competition_swipeLayout.setLoadMoreEnabled(false);

        mCompetitionRefreshListener = new SwipeLoadLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startRefreshCompetitionList(true);
            }
        };

        competition_swipeLayout.setOnRefreshListener(mCompetitionRefreshListener);

        mCompetitionLoadMoreListener = new SwipeLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ((MainActivity) getActivity()).startLoadMoreCompetitionList();
            }
        };
        competition_swipeLayout.setOnLoadMoreListener(mCompetitionLoadMoreListener);

        ListView competitionList = (ListView) sport_list.findViewById(R.id.swipe_target);
        competitionAdapter = new CompetitionAdapter(getContext());
        competitionList.setAdapter(competitionAdapter);
        competitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoToCompetitionDetailActivity(position);
            }
        });
        views.add(sport_list);

        //init video
        View video_list = inflater.inflate(R.layout.fragment_competition_video_list, null);

        video_swipeLayout = (SwipeLoadLayout) video_list.findViewById(R.id.swipe_container);

        mVideoRefreshListener = new SwipeLoadLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startRefreshVideoList(true);
            }
        };
        video_swipeLayout.setLoadMoreEnabled(false);
        video_swipeLayout.setOnRefreshListener(mVideoRefreshListener);

        mVideoLoadMoreListener = new SwipeLoadLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                ((MainActivity) getActivity()).startLoadMoreVideoList();
            }
        };
        video_swipeLayout.setOnLoadMoreListener(mVideoLoadMoreListener);

        ListView videoList = (ListView) video_list.findViewById(R.id.swipe_target);
        videoAdapter = new VideoAdapter(getContext());
        videoList.setAdapter(videoAdapter);
        views.add(video_list);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoToVideoDetailActivity(position);
            }
        });


        ViewPagerAdapter pageAdapter = new ViewPagerAdapter(views, getActivity());
        // A limit of 2 covers both pages, so neither list is torn down while the user swipes
        // between them.
        viewpager_discovery.setOffscreenPageLimit(2);
        viewpager_discovery.setAdapter(pageAdapter);
        viewpager_discovery.setPagerCount(pageAdapter.getCount());
        viewpager_discovery.setPageTransformer(true, new DepthPageTransformer());
        return view;

    }

    /**
     * The row position is used directly as the list index, since this list has no header row; null
     * entries open nothing.
     */
    private void GoToCompetitionDetailActivity(int position) {

        if (competitionAdapter != null) {
            Competition competition = competitionAdapter.getCompetitionList().get(position);
            if (competition != null) {
                String competitionString = JsonHelper.createJsonString(competition);
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("competitionString", competitionString);
                intent.putExtra("title", getResources().getString(R.string.activity_main_competitions_detail));
                intent.putExtra("isCanShare", true);
                getActivity().startActivity(intent);
            }
        }

    }

    /**
     * Here type is a page kind: below 2 replaces the list, passing server_time to the adapter, and
     * clears ignorePreCache, while 2 or more appends and notifies. For example, a type-1 result of
     * 5 items shows 5 rows, and a type-2 result of 5 items after that shows 10. An empty or null
     * result only stops the active indicators and keeps both the rows and the load-more setting as
     * they were.
     */
    public void showCompetitionList(List<Competition> list, long server_time, int type) {

        if (list == null || list.size() < 1) {
            if (competition_swipeLayout != null) {
                // The nothing-more state is shown only when a load-more was running; a refresh
                // that returns nothing just stops spinning.
                if (competition_swipeLayout.isLoadingMore()) {
                    competition_swipeLayout.setLoadingNothing();

                }
                if (competition_swipeLayout.isRefreshing()) {
                    competition_swipeLayout.setRefreshing(false);
                }

            }

        } else {
            if (competition_swipeLayout != null) {
                competition_swipeLayout.setLoadMoreEnabled(true);
                if (competition_swipeLayout.isLoadingMore()) {
                    competition_swipeLayout.setLoadingMore(false);

                }
                if (competition_swipeLayout.isRefreshing()) {
                    competition_swipeLayout.setRefreshing(false);
                }

            }

            if (type < 2) {
                if (competitionAdapter != null) {
                    competitionAdapter.setCompetitionList(list, server_time);
                }
                // Only a first page of competitions clears the flag; showVideoList never changes
                // it.
                ignorePreCache = false;
            } else {
                if (competitionAdapter != null) {
                    competitionAdapter.getCompetitionList().addAll(list);
                    competitionAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Show the loading error when loading more competitions failed
     */
    public void showCompetitionListError() {
        // Errors are shown only for a running load-more; a failed refresh leaves the refresh
        // indicator untouched here.
        if (competition_swipeLayout != null) {
            if (competition_swipeLayout.isLoadingMore()) {
                competition_swipeLayout.setLoadingError();
            }
        }
    }

    /**
     * Falls back to an empty list when the video adapter has not been created yet.
     */
    private List<Video> getVideoList() {
        return videoAdapter != null ? videoAdapter.getVideoList() : new ArrayList<Video>();
    }

    /**
     * Same flow as showCompetitionList, without server time and without touching ignorePreCache:
     * below 2 replaces the list, 2 or more appends, and empty results only stop the indicators.
     */
    public void showVideoList(List<Video> list, int type) {
        if (list == null || list.size() < 1) {
            if (video_swipeLayout != null) {
                if (video_swipeLayout.isLoadingMore()) {
                    video_swipeLayout.setLoadingNothing();

                }
                if (video_swipeLayout.isRefreshing()) {
                    video_swipeLayout.setRefreshing(false);
                }

            }
        } else {

            if (video_swipeLayout != null) {
                video_swipeLayout.setLoadMoreEnabled(true);
                if (video_swipeLayout.isLoadingMore()) {
                    video_swipeLayout.setLoadingMore(false);

                }
                if (video_swipeLayout.isRefreshing()) {
                    video_swipeLayout.setRefreshing(false);
                }

            }
            if (type < 2) {
                if (videoAdapter != null) {
                    videoAdapter.setVideoList(list);
                }
            } else {
                if (videoAdapter != null) {
                    videoAdapter.getVideoList().addAll(list);
                    videoAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * As with competitions, only a running load-more switches to the error state.
     */
    public void showVideoListError() {
        if (video_swipeLayout != null) {
            if (video_swipeLayout.isLoadingMore()) {
                video_swipeLayout.setLoadingError();
            }
        }
    }

    /**
     * Indexes straight into the adapter's list, since there is no header row. Opening a video sets
     * ignorePreCache, so the onResume after returning asks for a refresh that ignores the
     * pre-cache.
     */
    private void GoToVideoDetailActivity(int position) {

        Video video = getVideoList().get(position);
        if (video != null) {
            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            String videoString = JsonHelper.createJsonString(video);
            intent.putExtra("videoString", videoString);
            getActivity().startActivity(intent);
            ignorePreCache = true;
        }

    }

}
