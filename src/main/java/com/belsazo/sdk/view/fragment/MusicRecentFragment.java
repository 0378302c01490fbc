/*
 * Lists recently played songs from a RecentMusicHelper cursor and lets the user play them, open
 * the per-song action dialog, pick songs, or clear the whole history. The cursor is replaced on
 * resume and detached on stop, and it is re-read at once after clearing. Two controls lead to the
 * same confirmation dialog: a button in the layout and a footer row added to the list. The
 * fragment registers itself with its MainActivity host for music events, and some of these events
 * redraw the rows.
 */
package com.belsazo.sdk.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.model.database.RecentMusicHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.SongsCursorAdapter;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.widget.BounceListView;

import java.util.List;

/**
 * 最近播放
 */
public class MusicRecentFragment extends BaseFragment implements View.OnClickListener, MainActivity.onMainListener {
    /**
     * Created in onCreateView and null before then, hence the null checks in the lifecycle and
     * event methods.
     */
    private SongsCursorAdapter adapter;

    public MusicRecentFragment() {
        setPageName("MusicRecentFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setToolbar(true, R.string.title_fragment_music_recent);
        // Inflated against the container without attaching it; the fragment manager adds the view
        // itself.
        View view = inflater.inflate(R.layout.fragment_music_recent, container, false);
        BounceListView list_recent_played = (BounceListView) view.findViewById(R.id.bounceList);

        TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        emptyView.setText(this.getString(R.string.fm_music_recent_empty_hint));
        list_recent_played.setEmptyView(emptyView);

        TextView btn_play_all = (TextView) view.findViewById(R.id.ckb_play_all);
        ImageView btn_select_songs = (ImageView) view.findViewById(R.id.btn_select_songs);
        // Footer row that carries a second delete-all control; it is added with addFooterView
        // before setAdapter, which older Android versions require for footers.
        View bottomView = inflater.inflate(R.layout.music_list_bottom_view, null);
        TextView deleteButton = (TextView) bottomView.findViewById(R.id.tv_music_list_bottom);
        deleteButton.setText(this.getString(R.string.fm_music_recent_delete_all_recent_played));
        // Layout button with the same label as the footer; both open the same confirmation.
        TextView btn_delete_all_recent_played = (TextView) view.findViewById(R.id.btn_delete_all_recent_played);
        btn_delete_all_recent_played.setText(this.getString(R.string.fm_music_recent_delete_all_recent_played));
        list_recent_played.addFooterView(bottomView);

        adapter = new SongsCursorAdapter(getContext(), getCursor());
        adapter.setOnActionClickListener(new SongsCursorAdapter.ActionClickListener() {
            @Override
            public void onPlayActionClick(int position, int musicID) {
                ((MainActivity) getActivity()).gotoPlayingScreen(getRecentMuisc(), getClickPostion(musicID));
            }

            @Override
            public void onMoreActionClick(int musicID) {
                ((MainActivity)getActivity()).showMoreActionDialog(getMusic(musicID), 303);
            }
        });
        btn_delete_all_recent_played.setOnClickListener(this);
        btn_play_all.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        btn_select_songs.setOnClickListener(this);

        ((MainActivity)getActivity()).setOnMainListener(this);

        list_recent_played.setAdapter(adapter);
        return view;
    }

    private Music getMusic(int musicID) {
        return MusicInfoHelper.getInstance().getMusicByID(musicID);
    }

    private List<Music> getRecentMuisc() {
        return OperateMusicUtils.getRecentMusic();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // Drops the cursor while stopped; onResume supplies a new one.
            adapter.changeCursor(null);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            // A fresh cursor on each resume lets songs played elsewhere while stopped appear, and
            // it also replaces the cursor opened in onCreateView.
            adapter.changeCursor(getCursor());
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity)getActivity()).setOnMainListener(null);
    }

    @Override
    public void onMusicChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicRecentFragment ---> onMusicPlayStateChanged()");
    }

    @Override
    public void onDownLoadedFinsh() {
        Logger.i("TT", "MusicRecentFragment ---> onDownLoadedFinsh()");
    }

    @Override
    public void onDownLoadMusicDeleteed() {
        // Download events only log here; the recent list is not redrawn.
        Logger.i("TT", "MusicRecentFragment ---> onDownLoadMusicDeleteed()");
    }

    @Override
    public void onFavoriteStateChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicRecentFragment ---> onFavoriteStateChange()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ckb_play_all:
                ((MainActivity) getActivity()).playAll(getRecentMuisc());
                break;
            case R.id.btn_select_songs:
                // Passes the recent songs through the shared config object for the selection
                // screen to read.
                getMyConfig().getMemExchange().setListMusicSelect(getRecentMuisc());
                ((MainActivity) getActivity()).selectSongs(303);
                break;
            case R.id.btn_delete_all_recent_played:
                // Asks first: whichever button is pressed dismisses the dialog, and only the
                // positive one clears the history.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete)
                        .content(R.string.delete_all_record)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                switch (which) {
                                    case POSITIVE:
                                        clearAllRecent();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.tv_music_list_bottom:
                // Footer control, with the same confirmation and outcome as the layout button.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete)
                        .content(R.string.delete_all_record)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                switch (which) {
                                    case POSITIVE:
                                        clearAllRecent();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    private int getClickPostion(int musicID) {
        // -1 when the ID is not in the recent list.
        return RecentMusicHelper.getInstance().getRecentMusicIDList().indexOf(musicID);
    }

    private void clearAllRecent() {
        // Deletes all recent rows, then swaps in a fresh cursor so the list shows empty right
        // away.
        RecentMusicHelper.getInstance().deleteAllRecentMusic();
        if (adapter != null) {
            adapter.changeCursor(getCursor());
        }
    }

    private Cursor getCursor() {
        return RecentMusicHelper.getInstance().getRecentMusicCursor();
    }
}
