/*
 * Builds a three-page swipeable music screen. The first page lists albums under a looping banner
 * header, the second shows radio albums in a grid, and the third shows how many songs each local
 * source holds. MainActivity is asked to reload the album and radio data on resume and on
 * pull-to-refresh, and the results come back through showAlbumlist, showRadiolist and showBanner.
 * showBanner and the shared page listener both use dotViewList to keep one indicator dot per
 * banner highlighted in step with the banner pager. onResume starts the banner's automatic
 * scrolling and onPause stops it.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.common.UmengAnalysisHelper;
import com.belsazo.sdk.model.database.FavoriteMusicHelper;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.model.database.RecentMusicHelper;
import com.belsazo.sdk.view.activity.AlbumDetailActivity;
import com.belsazo.sdk.view.activity.CreatePlaylistActivity;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.AlbumAdapter;
import com.belsazo.sdk.view.adapter.BannerAdapter;
import com.belsazo.sdk.view.adapter.FragmentMusicRadioGvAdapter;
import com.belsazo.sdk.view.adapter.ViewPagerAdapter;
import com.belsazo.sdk.view.animation.DepthPageTransformer;
import com.belsazo.sdk.view.bean.Album;
import com.belsazo.sdk.view.bean.Banner;
import com.belsazo.sdk.view.widget.BounceViewPager;
import com.belsazo.sdk.view.widget.LoopViewPager;
import com.belsazo.sdk.view.widget.MyGridView;
import com.belsazo.sdk.view.widget.ViewUtils;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    /**
     * showAlbumlist and showBanner both stop this layout's refresh spinner, so either reply ends a
     * pull-to-refresh on the first page.
     */
    private SwipeLoadLayout sport_swipeLayout;//内部存在一个ListView
    private SwipeLoadLayout radio_swipeLayout;
    private LinearLayout loop_container;//banner的布局
    private AlbumAdapter albumAdapter;
    private BannerAdapter bannerAdapter;
    private LoopViewPager loopViewPager;
    /**
     * Holds one dot per banner, in banner order, rebuilt by showBanner only when there is more
     * than one banner; onPageSelected indexes it by banner position.
     */
    private List<ImageView> dotViewList = new ArrayList<>();
    private LinearLayout dotContainer;//点的容器
    /**
     * Created lazily by getPageChageListener, so every add and remove call works on this one
     * instance.
     */
    private ViewPager.OnPageChangeListener listener;
    private TextView tv_recent_played_num,tv_download_num,tv_favorite_num,tv_other_music_source_num;
    private FragmentMusicRadioGvAdapter radio_gv_adapter;

    private BounceViewPager viewpager_music;

    private SwipeLoadLayout.OnRefreshListener mSportRefreshListener;
    private AdapterView.OnItemClickListener mSportItemClickListener;
    private SwipeLoadLayout.OnRefreshListener mRadioRefreshListener;
    private AdapterView.OnItemClickListener mRadioItemClickListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbar(false, R.string.title_fragment_music);
        return initViews(inflater, container);
    }

    /**
     * 初始化需要使用到的views
     *
     * @param inflater
     * @param container
     */
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        List<View> views = new ArrayList<View>();

        //viewpager中的第一个fragment
        View sportMusicLayout = inflater.inflate(R.layout.fragment_music_viewpager_sport_music, null);
        sport_swipeLayout = (SwipeLoadLayout) sportMusicLayout.findViewById(R.id.swipe_container);
        // Pull-to-refresh passes true to MainActivity, while onResume passes false for the same
        // reload.
        mSportRefreshListener=new SwipeLoadLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((MainActivity) getActivity()).startRefreshMusicFragment(true);
                    }
                };
        sport_swipeLayout.setOnRefreshListener(mSportRefreshListener);
        ListView list_sport_music = (ListView) sportMusicLayout.findViewById(R.id.swipe_target);
        View lunboView = inflater.inflate(R.layout.fragment_album_lunbo_viewpager, null);
        loop_container = (LinearLayout) lunboView.findViewById(R.id.loop_container);
        loopViewPager = (LoopViewPager) lunboView.findViewById(R.id.act_login_banner);
        ViewUtils.setViewHeightByRatio(loopViewPager, 2.34f, 5 * 64);
        dotContainer = (LinearLayout) lunboView.findViewById(R.id.dot_container);
        bannerAdapter = new BannerAdapter(getContext());
        loopViewPager.setAdapter(bannerAdapter);
        // The same listener instance is removed and added again in showBanner, so it stays
        // registered only once.
        loopViewPager.addOnPageChangeListener(getPageChageListener());
        // Adding the header before setAdapter keeps this safe on older ListView versions; the
        // header takes position 0 and moves every album row down by one.
        list_sport_music.addHeaderView(lunboView);
        albumAdapter = new AlbumAdapter(getContext());
        list_sport_music.setAdapter(albumAdapter);
        mSportItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (albumAdapter != null) {
                    // Because the header sits at position 0, adapter row k is at list position
                    // k+1, so a position equal to getCount() is the adapter's last row. That row
                    // opens the create-playlist screen, for example position 5 when the count is
                    // 5. Position 0, the banner, does nothing.
                    if (position == albumAdapter.getCount()) {
                        startCreateAlbumActivity();
                    } else if (position > 0) {
                        // Subtracting 1 removes the header offset, so position 3 reads list index
                        // 2.
                        Album album = albumAdapter.getList().get(position - 1);
                        String albumString = JsonHelper.createJsonString(album);
                        gotoAlbumDetailActivity(albumString);
                        if(album!=null&& !TextUtils.isEmpty(album.getName()))
                            UmengAnalysisHelper.getInstance().AlbumReport(getActivity(),album.getName());
                    }
                }
            }
        };
        list_sport_music.setOnItemClickListener(mSportItemClickListener);
        views.add(sportMusicLayout);

        //viewpager中的第二个fragment
        View myRadioLayout = inflater.inflate(R.layout.fragment_music_viewpager_my_radio, null);
        radio_swipeLayout = (SwipeLoadLayout) myRadioLayout.findViewById(R.id.swipe_container);
        mRadioRefreshListener=new SwipeLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) getActivity()).startRefreshMusicFragmentRadio(true);
            }
        };
        radio_swipeLayout.setOnRefreshListener(mRadioRefreshListener);
        views.add(myRadioLayout);
        MyGridView fragment_radio_gv = (MyGridView) myRadioLayout.findViewById(R.id.swipe_target);
        radio_gv_adapter = new FragmentMusicRadioGvAdapter(getContext());
        fragment_radio_gv.setAdapter(radio_gv_adapter);
        mRadioItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the position is used as the index directly; content
                // type 2 marks a radio album, while the album list uses 1.
                Album album = radio_gv_adapter.getRadioList().get(position);
                String albumString = JsonHelper.createJsonString(album);
                gotoAlbumDetailActivity(albumString, 2);
            }
        };
        fragment_radio_gv.setOnItemClickListener(mRadioItemClickListener);

        //viewpager中的第三个fragment
        View myMusicLayout = inflater.inflate(R.layout.fragment_music_viewpager_my_music, null);
        tv_download_num = (TextView) myMusicLayout.findViewById(R.id.tv_download_num);
        tv_favorite_num = (TextView) myMusicLayout.findViewById(R.id.tv_favorite_num);
        tv_recent_played_num = (TextView) myMusicLayout.findViewById(R.id.tv_recent_played_num);
        tv_other_music_source_num = (TextView) myMusicLayout.findViewById(R.id.tv_other_music_source_num);
        views.add(myMusicLayout);

        ViewPagerAdapter pageAdapter = new ViewPagerAdapter(views,getActivity());
        viewpager_music = (BounceViewPager) view.findViewById(R.id.viewpager_music);
        viewpager_music.setAdapter(pageAdapter);
        // A limit of 3 covers every page other than the current one, so none of the three page
        // views is ever torn down while the pager is swiped.
        viewpager_music.setOffscreenPageLimit(3);
        viewpager_music.setPagerCount(pageAdapter.getCount());
        viewpager_music.setPageTransformer(true, new DepthPageTransformer());
        String[] mTitles = {getContext().getString(R.string.fm_music_sport_music), getContext().getString(R.string.fm_music_my_radio), getContext().getString(R.string.fm_music_my_music)};
        ((MainActivity)getActivity()).setIndicator(viewpager_music,mTitles);

        return view;
    }

    /**
     * Reads the four counts from their helpers and formats each with the same total-songs string.
     * A count of zero skips the update, so the TextView keeps whatever text it already shows.
     */
    private void freshAllKindMusicNum() {
        int downLoadCount = OperateMusicUtils.getLocalMusicSize();
        int recentCount = RecentMusicHelper.getInstance().getRecentMusicIDList().size();
        int favoriteCount = FavoriteMusicHelper.getInstance().getFavoriteMusicList().size();
        int localCount = MusicInfoHelper.getInstance().getMusicLocal().size();

        if (downLoadCount > 0) {
            tv_download_num.setText(String.format(getResources().getString(R.string.total_songs_format), downLoadCount));
        }
        if (recentCount > 0) {
            tv_recent_played_num.setText(String.format(getResources().getString(R.string.total_songs_format), recentCount));
        }
        if (favoriteCount > 0) {
            tv_favorite_num.setText(String.format(getResources().getString(R.string.total_songs_format), favoriteCount));
        }
        if (localCount > 0) {
            tv_other_music_source_num.setText(String.format(getResources().getString(R.string.total_songs_format), localCount));
        }
    }


    /**
     * Both reloads pass false here. The banner is restarted because onPause stopped it, and the
     * counts are read again so changes made on other screens appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).startRefreshMusicFragment(false);
        ((MainActivity)getActivity()).startRefreshMusicFragmentRadio(false);
        if(loopViewPager!=null)
            loopViewPager.startBanner();

        freshAllKindMusicNum();
    }

    @Override
    public void onPause() {
        // The banner is stopped before super.onPause, matching the restart in onResume.
        if(loopViewPager!=null)
            loopViewPager.stopBanner();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's own references to the four listeners created in initViews.
        mSportRefreshListener = null;
        mSportItemClickListener = null;
        mRadioRefreshListener = null;
        mRadioItemClickListener = null;
        Logger.e("TT", "MusicFragment-->onDestroy");
    }

    /**
     * 展示首页运动音乐相册列表
     *
     * @param list
     */
    public void showAlbumlist(List<Album> list) {
        // The spinner is stopped before the list is checked, so an empty or null reply still ends
        // the refresh; in that case the adapter keeps its old albums.
        if (sport_swipeLayout.isRefreshing())
            sport_swipeLayout.setRefreshing(false);
        if (list == null || list.size() < 1 || albumAdapter == null)
            return;
        albumAdapter.setList(list);
    }


    /**
     * Works like showAlbumlist for the grid: it always stops the spinner and replaces the radio
     * list only when the new one is non-empty.
     */
    public void showRadiolist(List<Album> radiolist) {
        if (radio_swipeLayout != null)
            radio_swipeLayout.setRefreshing(false);
        if (radiolist != null && radiolist.size() >= 1&&radio_gv_adapter!=null)
            radio_gv_adapter.setRadioList(radiolist);
    }

    /**
     * 展示banner
     */
    public void showBanner(List<Banner> list) {
        if (sport_swipeLayout.isRefreshing())
            sport_swipeLayout.setRefreshing(false);

        //没有数据点的情况 在刷新页面销毁的情况下 activity 为空
        if (list == null || list.size() < 1) {
            // With no banners, the header is hidden and the adapter is emptied. The page listener
            // is detached so that page changes do not reach the dot code while there are no
            // banners.
            loop_container.setVisibility(View.GONE);
            bannerAdapter.setList(new ArrayList<Banner>());
            loopViewPager.removeOnPageChangeListener(listener);
            return;
        }
        // Building the dots needs getContext, so nothing is shown while the fragment is detached.
        if (getActivity() != null) {
            loop_container.setVisibility(View.VISIBLE);
            bannerAdapter.setList(list);
            // Removing before adding keeps exactly one registration however often banners arrive.
            loopViewPager.removeOnPageChangeListener(getPageChageListener());
            loopViewPager.addOnPageChangeListener(getPageChageListener());
            // Dots and auto-scrolling are set up only for two or more banners; a single banner is
            // shown alone with no indicator.
            if (bannerAdapter.getList().size() > 1) {
                // Each dot is 7dp square, with 3dp side margins and 1dp top and bottom margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dp2px(getContext(), 7), ViewUtils.dp2px(getContext(), 7));
                params.setMargins(ViewUtils.dp2px(getContext(), 3), ViewUtils.dp2px(getContext(), 1), ViewUtils.dp2px(getContext(), 3), ViewUtils.dp2px(getContext(), 1));
                dotContainer.removeAllViews();
                dotViewList.clear();
                for (int i = 0; i < bannerAdapter.getList().size(); i++) {
                    ImageView dot = new ImageView(getContext());
                    if (i == 0) {
                        dot.setImageResource(R.drawable.dot_focused);
                    } else {
                        dot.setImageResource(R.drawable.dot_normal);
                    }
                    dotContainer.addView(dot, params);
                    dotViewList.add(dot);
                }
                // Real banners occupy pages 1..size. Starting on page 1 shows the first banner and
                // matches dot 0, which was drawn focused above.
                loopViewPager.setCurrentItem(1, false);
                loopViewPager.startBanner();
            }
        }
    }

    /**
     * Returns the single shared listener and creates it on first use.
     */
    private ViewPager.OnPageChangeListener getPageChageListener() {
        if (listener == null)
            listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (loopViewPager == null || bannerAdapter == null || dotViewList == null)
                        return;
                    // Pages 0 and size+1 act as wrap-around edges. With 3 banners, landing on page
                    // 0 jumps to page 3 and landing on page 4 jumps to page 1, in both cases
                    // without animation.
                    if (position < 1) {
                        loopViewPager.setCurrentItem(bannerAdapter.getList().size(), false);
                    } else if (position > bannerAdapter.getList().size()) {
                        loopViewPager.setCurrentItem(1, false);
                    } else {
                        // Converts the page to a banner index; for example, page 2 of 3 gives i=1,
                        // so dot 1 is focused and dots 0 and 2 are reset to normal.
                        int i = position - 1;
                        for (int j = 0; j < bannerAdapter.getList().size(); j++) {
                            if (j == (i % bannerAdapter.getList().size())) {
                                dotViewList.get(i % bannerAdapter.getList().size()).setImageResource(R.drawable.dot_focused);
                            } else {
                                dotViewList.get(j).setImageResource(R.drawable.dot_normal);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        return listener;
    }


    /**
     * 当前页跳转至创建相册界面
     */
    private void startCreateAlbumActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreatePlaylistActivity.class);
        // The hosting activity starts the screen with request code 458, so the result goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 458);
    }


    /**
     * 当前页跳转至歌单
     */
    private void gotoAlbumDetailActivity(String albumString) {
        gotoAlbumDetailActivity(albumString, 1);
    }

    /**
     * The album travels as a JSON string under "albumString", together with the content type that
     * tells the detail screen whether it is an album (1) or a radio album (2).
     */
    private void gotoAlbumDetailActivity(String albumString, int ContentType) {
        Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
        intent.putExtra("albumString", albumString);
        intent.putExtra("ContentType", ContentType);
        getActivity().startActivity(intent);
    }
}
