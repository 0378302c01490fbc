/*
 * Shows one tab of pickable songs inside CreatePlaylistActivity, with the tab's source given as an
 * Album in JSON under the "album" argument. Loading is deferred: onCreateView posts loadData on
 * the list 300 ms later. That load picks a song list by the album's value and hands it, along with
 * the activity's current selection, to an adapter created on first use. When the isSelectSingle
 * argument is true, a tap passes one song straight to the activity. Otherwise a tap toggles the
 * row's checkbox and reports the song ID to the activity, which holds the selection.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.view.activity.CreatePlaylistActivity;
import com.belsazo.sdk.view.adapter.SelectMySongsAdapter;
import com.belsazo.sdk.view.bean.Album;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicTabItemFragment extends BaseFragment {
    private SelectMySongsAdapter adapter;
    private ListView list;
    /**
     * Last list built by getMusicList; it is kept between calls.
     */
    private List<Music> songs;
    private int index = 0;
    /**
     * Blocks a second toggle while one tap is still being handled.
     */
    private boolean isCanSelect = true;
    /**
     * Decoded from the album argument; when it is null, initList does nothing and the list stays
     * empty.
     */
    private Album album;
    private SwipeLoadLayout swipeLayout;


    public MusicTabItemFragment() {
        setPageName("MusicRecentFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding an album JSON string, because a null getArguments() would
        // throw here.
        String albumString = this.getArguments().getString("album");
        album = JsonHelper.getObject(albumString, Album.class);
        View view = inflater.inflate(R.layout.fragment_music_tab_item,
                container, false);
        list = (ListView) view.findViewById(R.id.swipe_target);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        emptyView.setText(this.getString(R.string.empty_view_text));
        list.setEmptyView(emptyView);
        swipeLayout = (SwipeLoadLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnLoadMoreListener(new SwipeLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
            // Load-more is switched off; the list is filled once by the delayed load.
            swipeLayout.setLoadMoreEnabled(false);
        list.setAdapter(getSongsAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getArguments().getBoolean("isSelectSingle")) {
                    ((CreatePlaylistActivity) getActivity()).setSingleMusic(getSongsAdapter().getMusicList().get(position));
                } else if (isCanSelect) {
                    // Multi-select: flips the checkbox shown in the tapped row, gives the song ID
                    // to the activity, then updates the count text.
                    isCanSelect = false;
                    boolean result = !((CheckBox) view.findViewById(R.id.ckb_select_song)).isChecked();
                    ((CheckBox) view.findViewById(R.id.ckb_select_song)).setChecked(result);
                    setSelectedSong(getSongsAdapter().getMusicList().get(position).getId());
                    setTextNumber();
                    isCanSelect = true;
                }


            }
        });
        startInitData();
        return view;
    }
    private Runnable loadData = new Runnable() {
        public void run() {
            initList();
        }
    };
    public void startInitData() {
        // Waits 300 ms before filling the list; stopInitData cancels the load if the view is
        // destroyed first.
        list.postDelayed(loadData, 300);
    }

    public void stopInitData() {
        list.removeCallbacks(loadData);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removing the pending callback keeps initList from running after the view is gone.
        if (list != null) {
            stopInitData();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setTextNumber() {
        ((CreatePlaylistActivity) this.getActivity()).setSelectedSongsButtonText();
    }

    public void setSelectedSong(int id) {
        ((CreatePlaylistActivity) this.getActivity()).setSelectedSongsId(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void sendListRequestAndRefresh() {
    }

    private void initList() {
        if (album != null) {
            // The selected IDs are handed over before the music list.
            getSongsAdapter().setMusicListId(((CreatePlaylistActivity) this.getActivity()).getSelectedSongsId());
            getSongsAdapter().setMusicList(getMusicList(album.getValue()));
        }
    }

    /**
     * Created on first use, so the click listener, initList and setAdapter all share one instance.
     */
    private SelectMySongsAdapter getSongsAdapter() {
        if (adapter == null) {
            adapter = new SelectMySongsAdapter(getActivity());
        }
        return adapter;
    }
    private List<Music> getMusicList(int scene) {
        // Scene 0 loads songs by the album's ID, 1000 to 1003 use the local, downloaded, favourite
        // and recent lists, and any other value queries by scene; a null result becomes an empty
        // list.
        switch (scene) {
            case 0:
                setMusicListfromDb();
                break;
            case 1000:
                songs = OperateMusicUtils.getLocalMusic();
                break;
            case 1001:
                songs = OperateMusicUtils.getDownloadedMusic();
                break;
            case 1002:
                songs = OperateMusicUtils.getFavoriteMusic();
                break;
            case 1003:
                songs = OperateMusicUtils.getRecentMusic();
                break;
            default:
                setMusicListfromDbByScene(scene);
                break;
        }
        if (songs == null) {
            songs = new ArrayList<Music>();
        }
        return songs;
    }
    private void setMusicListfromDb() {
        if(album!=null){
            songs = OperateMusicUtils.getMusicByAlbumId(album.getId());
        }
    }

    private void setMusicListfromDbByScene(int scene) {
        songs = OperateMusicUtils.getMusicByScene(scene);
    }
}
