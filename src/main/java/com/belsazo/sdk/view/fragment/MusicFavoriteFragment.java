/*
 * Lists favorite songs from a database cursor supplied by FavoriteMusicHelper through a
 * SongsCursorAdapter. The cursor is swapped in on onResume and released with changeCursor(null) on
 * onStop, so the list holds data only while the fragment is visible. Play-all, multi-select and
 * row play actions use a Music list from OperateMusicUtils, with the play position taken from the
 * favorite ID list. The fragment is registered as the activity's onMainListener until it is
 * destroyed.
 */
package com.belsazo.sdk.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.model.database.FavoriteMusicHelper;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.SongsCursorAdapter;
import com.belsazo.sdk.view.widget.BounceListView;

import java.util.List;

public class MusicFavoriteFragment extends BaseFragment implements View.OnClickListener, MainActivity.onMainListener {

    private SongsCursorAdapter adapter;

    public MusicFavoriteFragment() {
        setPageName("MusicFavoriteFragment");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbar(true, R.string.title_fragment_music_favorite);
        View view = inflater.inflate(R.layout.fragment_music_favorite, container, false);

        BounceListView list_favorite_music = (BounceListView) view.findViewById(R.id.bounceList);

        View emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        ((TextView) emptyView).setText(getString(R.string.fm_music_favorite_empty_hint));
        list_favorite_music.setEmptyView(emptyView);

        TextView btn_play_all = (TextView) view.findViewById(R.id.ckb_play_all);
        btn_play_all.setOnClickListener(this);

        ImageView btn_select_songs = (ImageView) view.findViewById(R.id.btn_select_songs);
        btn_select_songs.setOnClickListener(this);

        // The adapter starts with its own cursor here, and onResume replaces that cursor with a
        // fresh query before the list is shown again.
        adapter = new SongsCursorAdapter(getContext(), getCursor());
        adapter.setOnActionClickListener(new SongsCursorAdapter.ActionClickListener() {
            @Override
            public void onPlayActionClick(int position, int musicID) {
                ((MainActivity) getActivity()).gotoPlayingScreen(getFavoriteMuisc(), getClickPostion(musicID));
            }

            @Override
            public void onMoreActionClick(int musicID) {
                ((MainActivity) getActivity()).showMoreActionDialog(getMusic(musicID), 302);

            }

        });
        list_favorite_music.setAdapter(adapter);


        ((MainActivity) getActivity()).setOnMainListener(this);
        return view;
    }


    @Override
    public void onResume() {
        if (adapter != null) {
            // A new cursor is fetched on every resume, so favorites changed elsewhere show up when
            // the fragment returns.
            adapter.changeCursor(getCursor());
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // The cursor is dropped while the fragment is stopped, and onResume must supply a new
            // one before the list shows rows again.
            adapter.changeCursor(null);
        }
        super.onStop();
    }

    private Music getMusic(int musicID) {
        return MusicInfoHelper.getInstance().getMusicByID(musicID);
    }

    @Override
    public void onDestroy() {
        Logger.i("TT", "MusicFavoriteFragment ---> onDestroy()");
        super.onDestroy();
        ((MainActivity) getActivity()).setOnMainListener(null);
    }

    @Override
    public void onMusicChanged() {
        if (adapter != null) {
            // Only a redraw happens; the cursor is not re-queried.
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicFavoriteFragment ---> onMusicChanged()");
    }

    @Override
    public void onMusicPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicFavoriteFragment ---> onMusicPlayStateChanged()");

    }

    @Override
    public void onDownLoadedFinsh() {
        Logger.i("TT", "MusicFavoriteFragment ---> onDownLoadedFinsh()");

    }

    @Override
    public void onDownLoadMusicDeleteed() {
        Logger.i("TT", "MusicFavoriteFragment ---> onDownLoadMusicDeleteed()");

    }


    @Override
    public void onFavoriteStateChange() {
        Logger.i("TT", "MusicFavoriteFragment ---> onFavoriteStateChange()");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全部播放
            case R.id.ckb_play_all:
                ((MainActivity) getActivity()).playAll(getFavoriteMuisc());


                break;
            case R.id.btn_select_songs:
                //多选
                getMyConfig().getMemExchange().setListMusicSelect(getFavoriteMuisc());
                ((MainActivity) getActivity()).selectSongs(302);

                break;


            default:
                break;
        }
    }

    private int getClickPostion(int musicID) {
        // Returns -1 when the ID is not among the favorites.
        return FavoriteMusicHelper.getInstance().getFavoriteMusicIDList().indexOf(musicID);
    }

    private List<Music> getFavoriteMuisc() {
        return OperateMusicUtils.getFavoriteMusic();
    }

    private Cursor getCursor() {
        return FavoriteMusicHelper.getInstance().getFavoriteMusicCursor();
    }

}
