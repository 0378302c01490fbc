/*
 * Shows music imported from the device's shared audio store in a cursor-backed list, and lets the
 * user play it, open a per-song action dialog, pick songs, or import everything again. The list's
 * cursor comes from LocalMusicHelper. It is swapped in on resume, dropped on stop, and re-read
 * right after a re-import. Importing scans the MediaStore audio rows and keeps files of at least 1
 * MiB whose path avoids three upper-case suffixes. It builds Music objects with a re-encoded title
 * and writes them through OperateMusicUtils. The host must be a MainActivity, and the fragment
 * registers itself there for music events, most of which just redraw the rows.
 */
package com.belsazo.sdk.view.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.model.database.LocalMusicHelper;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.SongsCursorAdapter;
import com.belsazo.sdk.view.widget.BounceListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他来源音乐
 */
public class MusicOtherSourceFragment extends BaseFragment implements View.OnClickListener, MainActivity.onMainListener {
    /**
     * Created in onCreateView, so it is null until the view exists, which is why each lifecycle
     * and event method checks it first.
     */
    private SongsCursorAdapter adapter;

    public MusicOtherSourceFragment() {
        setPageName("MusicOtherSourceFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbar(true, R.string.title_fragment_music_local);
        View view = inflater.inflate(R.layout.fragment_music_other_source, null);
        BounceListView list_local_music = (BounceListView) view.findViewById(R.id.bounceList);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        emptyView.setText(this.getString(R.string.fm_music_other_source_empty_hint));
        list_local_music.setEmptyView(emptyView);
        TextView btn_play_all = (TextView) view.findViewById(R.id.ckb_play_all);
        btn_play_all.setOnClickListener(this);
        // Opens a first cursor; onResume replaces it with a fresh one straight after.
        adapter = new SongsCursorAdapter(getContext(), getCursor());
        adapter.setOnActionClickListener(new SongsCursorAdapter.ActionClickListener() {
            @Override
            public void onPlayActionClick(int position, int musicID) {
                ((MainActivity) getActivity()).gotoPlayingScreen(getLocalMuisc(), getClickPostion(musicID));
            }

            @Override
            public void onMoreActionClick(int musicID) {
                ((MainActivity) getActivity()).showMoreActionDialog(getMusic(musicID), 305);
            }
        });
        list_local_music.setAdapter(adapter);
        ImageView btn_select_songs = (ImageView) view.findViewById(R.id.btn_select_songs);
        btn_select_songs.setOnClickListener(this);
        ImageView btn_import_songs_again = (ImageView) view.findViewById(R.id.btn_import_songs_again);
        btn_import_songs_again.setOnClickListener(this);
        ((MainActivity) getActivity()).setOnMainListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // Queries again on every resume so rows changed while the fragment was stopped show up.
        if (adapter != null) {
            adapter.changeCursor(getCursor());
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            // Detaches the cursor while the fragment is not visible; onResume attaches a new one.
            adapter.changeCursor(null);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.i("TT", "MusicOtherSourceFragment ---> onDestroy()");
        super.onDestroy();
        ((MainActivity) getActivity()).setOnMainListener(null);
    }

    @Override
    public void onMusicChanged() {
        if (adapter != null) {
            // Redraws the rows without querying again, since the cursor's rows have not changed.
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicOtherSourceFragment ---> onMusicChanged()");
    }

    @Override
    public void onMusicPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicOtherSourceFragment ---> onMusicPlayStateChanged()");
    }

    @Override
    public void onDownLoadedFinsh() {
        Logger.i("TT", "MusicOtherSourceFragment ---> onDownLoadedFinsh()");
    }

    @Override
    public void onDownLoadMusicDeleteed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicOtherSourceFragment ---> onDownLoadMusicDeleteed()");
    }

    @Override
    public void onFavoriteStateChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Logger.i("TT", "MusicOtherSourceFragment ---> onFavoriteStateChange()");
    }

    private Music getMusic(int musicID) {
        return MusicInfoHelper.getInstance().getMusicByID(musicID);
    }

    /**
     * Position of the song in the local ID list, or -1 when the ID is absent.
     */
    private int getClickPostion(int musicID) {
        return LocalMusicHelper.getInstance().getLocalMusicIDList().indexOf(musicID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ckb_play_all:
                ((MainActivity) getActivity()).playAllWithNoCheck(getLocalMuisc());
                break;
            case R.id.btn_select_songs:
                // Hands the current local songs to the selection screen through the shared config
                // object before opening it.
                getMyConfig().getMemExchange().setListMusicSelect(getLocalMuisc());
                ((MainActivity) getActivity()).selectSongs(305);
                break;
            case R.id.btn_import_songs_again:
                importMuiscAgain();
                break;
            default:
                break;
        }
    }

    private List<Music> getLocalMuisc() {
        return OperateMusicUtils.getLocalMusic();
    }

    /**
     * 重新导入本地音乐
     */
    private void importMuiscAgain() {
        // Empties both the locally flagged music-info rows and the local-music list first, so the
        // scan below starts from empty tables rather than adding to old rows.
        MusicInfoHelper.getInstance().deleteMusicByLocalFlag();
        LocalMusicHelper.getInstance().deleteAllLocalMusic();
        importLocalMusic();
        // Refreshes the visible list at once instead of waiting for the next resume.
        if (adapter != null) {
            adapter.changeCursor(getCursor());
        }
    }

    private Cursor getCursor() {
        return LocalMusicHelper.getInstance().getLocalMusicCursor();
    }

    /**
     * 导入本地音乐
     */
    public boolean importLocalMusic() {
        List<Music> musicList = new ArrayList<>();
        // getActivity() must be non-null, so this may only run while the fragment is attached.
        ContentResolver cr = getActivity().getContentResolver();
        if (cr == null) return false;
        Cursor cursor = null;
        try {
            // All columns, sorted by the title_key column.
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
            if (cursor == null) {
                return false;
            }
            //游标从下标 -1 位置开始，通过moveToFrist把游标移到第一个位置，如果cursor中没有数据，那么 moveToFrist() 会 return false;
            if (cursor.moveToFirst()) {
                do {
                    int size = cursor.getInt(cursor.getColumnIndex("_size"));// 大小
                    // Only files of 1048576 bytes (1 MiB) or more are kept; a 500000-byte clip is
                    // skipped.
                    if (1024 * 1024 <= size) {
                        String url = cursor.getString(cursor.getColumnIndex("_data"));// 音乐的路径

                        // Null or empty paths are skipped, and the suffix test is case-sensitive:
                        // a path ending in .WAV is skipped but one ending in .wav is imported.
                        if (!TextUtils.isEmpty(url) && !url.endsWith(".AMR") && !url.endsWith(".WAV") && !url.endsWith(".AWB")) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String path;
                            long idSongs = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            long idALbum = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            // A positive album ID gives the album art URI, for example album 42
                            // gives .../albumart/42; otherwise the per-song art URI built from the
                            // song's _ID is used.
                            if (idALbum > 0) {
                                path = "content://media/external/audio/albumart/" + idALbum;
                            } else {
                                //uri 加 albumart 就可以查询专辑封面
                                String albumArt = "/albumart";
                                path = "content://media/external/audio/media/" + idSongs + albumArt;
                            }
                            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                            Music music = new Music();
                            music.setName(switchEncod(title));
                            music.setAuthor(singer);
                            music.setAlbumUrl(path);
                            // Both album URL fields get the same URI.
                            music.setAlbumUrl_2(path);
                            // Each imported song gets its own new list holding the single scene 0.
                            music.setScene(getSceneList());
                            music.setUrl(url);
                            music.setLocalFlag(1);

                            musicList.add(music);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so that an exception from a column lookup still releases the
            // cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Writes the scanned songs with code 300, then reads back every locally flagged song from
        // the music-info table and writes that list with code 305; only the second write's result
        // is returned.
        OperateMusicUtils.insertMusicList(musicList, 300);
        List<Music> musics = MusicInfoHelper.getInstance().getMusicByLocalFlag();
        return OperateMusicUtils.insertMusicList(musics, 305);
    }

    private List<Integer> getSceneList() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        return list;
    }

    /**
     * Charsets that switchEncod tries, both for encoding and for decoding.
     */
    public static final String[] CHARSET_NAMES = new String[]{
            "ISO8859-1", "GBK", "UTF-8",
    };

    /**
     * 在所有字符集组合的转码结果中取最短的一个
     */
    private String switchEncod(String str) {
        // Tries all 9 encode/decode pairs and keeps the shortest result; because the test is <=, a
        // later pair wins a tie, so when every pair gives the same length the UTF-8/UTF-8 round
        // trip, tried last, is returned. If str is null or a charset is unsupported, the exception
        // is caught and the input is returned as it is.
        String newStr = str;
        try {
            int strLength = Integer.MAX_VALUE;
            newStr = "";
            for (int i = 0; i < CHARSET_NAMES.length; i++) {
                for (int j = 0; j < CHARSET_NAMES.length; j++) {
                    String temp = new String(str.getBytes(CHARSET_NAMES[i]),
                            CHARSET_NAMES[j]);
                    if (temp.length() <= strLength) {
                        strLength = temp.length();
                        newStr = temp;
                    }
                }
            }
        } catch (Exception e) {
            newStr = str;
        }
        return newStr;
    }
}
