/*
 * Imports songs from the device's media store into the app's local music data when the import
 * button is pressed. Audio files of at least 1 MiB that have a file path and do not end in .AMR,
 * .WAV or .AWB become Music objects. The title of each song is passed through a charset
 * re-decoding step, and each Music object gets an album-art URI, scene 0 and local flag 1. On
 * success this fragment is popped and MusicOtherSourceFragment is pushed; on failure a message is
 * shown.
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
import android.widget.Button;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.widget.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class MusicImportFragment extends BaseFragment {
    /**
     * switchEncod tries every ordered pair of these three charsets, nine combinations in all.
     */
    public static final String[] CHARSET_NAMES = {"ISO8859-1", "GBK", "UTF-8"};

    /**
     * Collects the rows read from the media store; after the first insert it is replaced by the
     * list that MusicInfoHelper returns.
     */
    List<Music> musicList = new ArrayList<Music>();

    public MusicImportFragment() {
        setPageName("MusicImportFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_import,container,false);
        ((MainActivity)getActivity()).setToolbar(true,R.string.title_fragment_music_import);
        Button mbtn = (Button) view.findViewById(R.id.btn_import_music);
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack first, so the pushed fragment takes its
                // place instead of stacking on top of it.
                if(importLocalMusic()){
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((MainActivity)getActivity()).pushFragment(new MusicOtherSourceFragment(), "musicOtherSource");
                }
                else
                {
                    String info = getResources().getString(R.string.title_fragment_music_import_failure);
                    ((MainActivity)getActivity()).showAppMessage(info, AppMsg.STYLE_CONFIRM);
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 通过系统媒体库获取手机中存储的歌曲列表并导入
     */

    public boolean importLocalMusic() {
        ContentResolver cr = getActivity().getContentResolver();
        if (cr == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // A null projection returns all columns, and the rows are sorted by TITLE_KEY.
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, MediaStore.Audio.Media.TITLE_KEY);

            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));  //音乐id
                    long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)); //专辑ID
                    String albumArt;
                    // A positive album id points to album-wide art, for example album_id 12 gives
                    // .../albumart/12; otherwise the per-track art URI built from the media id is
                    // used.
                    if (album_id > 0) {
                        albumArt = "content://media/external/audio/albumart/" + album_id;
                    } else {
                        albumArt = "content://media/external/audio/media/" + id + "/albumart";
                    }
                    String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//艺术家
                    String imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));  //音乐文件路径
                    int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    // 大于1M   排除无路径  排除".AMR", ".WAV", ".AWB"
                    if (size < 1024 * 1024 || TextUtils.isEmpty(imageName) || imageName.endsWith(".AMR") || imageName.endsWith(".WAV") || imageName.endsWith(".AWB")) {
                        // Inside do-while, continue jumps to the loop condition, so moveToNext
                        // still runs and the loop moves to the next row.
                        continue;
                    }
                    Music music = new Music();
                    music.setName(switchEncod(title));
                    music.setAuthor(singer);
                    music.setAlbumUrl(albumArt);
                    music.setAlbumUrl_2(albumArt);
                    music.setScene(getSceneList());
                    music.setUrl(imageName);
                    music.setLocalFlag(1);

                    musicList.add(music);
                } while (cursor.moveToNext());
            }

        } finally {
            // The cursor is closed on every path, including the early return when the cursor is
            // null and any exception thrown while reading.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result of this first insert is ignored; the method's return value comes only from
        // the second insert, which uses the list re-read from MusicInfoHelper.
        OperateMusicUtils.insertMusicList(musicList, 300);
        musicList = MusicInfoHelper.getInstance().getMusicByLocalFlag();
        return OperateMusicUtils.insertMusicList(musicList, 305);
    }

    private List<Integer> getSceneList() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        return list;
    }

    /**
     * Encodes the string with each charset, decodes the bytes with each charset, and keeps the
     * shortest result; ties go to the later pair because of <=. A plain ASCII title encodes the
     * same way in all three charsets, so it comes back unchanged. Any exception, including one
     * from a null title, returns the best result found so far, or the initial value if none was
     * found.
     */
    private String switchEncod(String str) {
        String newStr = "";
        // Starting at Integer.MAX_VALUE means the first decoded string is always accepted.
        int strLength = Integer.MAX_VALUE;
        try {
            for (int i = 0; i < CHARSET_NAMES.length; i++) {
                for (int j = 0; j < CHARSET_NAMES.length; j++) {
                    String tmpStr = new String(str.getBytes(CHARSET_NAMES[i]), CHARSET_NAMES[j]);
                    if (tmpStr.length() <= strLength) {
                        strLength = tmpStr.length();
                        newStr = tmpStr;
                    }
                }
            }
        } catch (Exception e) {
        }
        return newStr;
    }
}
