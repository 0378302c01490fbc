/*
 * Shows music entries as grid cells with name, collect count, BPM, cover image, downloaded mark
 * and a playing overlay. The cover loads from a local file named after the music id when present;
 * otherwise it loads from the album URL and a save to that same path is started, so later binds
 * can read it from disk. The overlay appears only for the track the shared player reports as
 * current and playing. Tapping the cover area passes the position and music id to the registered
 * MixActionClickListener, and getList creates an empty list on demand so counting and binding
 * never meet a null list.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.common.fresco.FrescoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendMixAdapter extends BaseAdapter {
    private Context mContext;

    private List<Music> listDatas;
    /**
     * Cover clicks call this listener without a null check, so it has to be set before any cover
     * can be tapped.
     */
    private MixActionClickListener mMixActionClickListener;

    public void setOnMixActionClickListener(MixActionClickListener mMixActionClickListener) {
        this.mMixActionClickListener = mMixActionClickListener;
    }

    /**
     * A null context is not stored; getView and createConvertView use this context for strings and
     * inflation.
     */
    public RecommendMixAdapter(Context context) {
        if (context != null)
            this.mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * A different list instance clears the old one in place before replacing it; the same instance
     * only triggers a refresh.
     */
    public void setList(List<Music> list) {
        if (listDatas != null && list != listDatas) {
            listDatas.clear();
        }
        listDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList() == null || getList().size() == 0 ? 0 : getList().size();
    }


    @Override
    public Object getItem(int position) {
        // The item is the position itself as an Integer, not the Music entry.
        return position;
    }

    /**
     * Creates and keeps an empty list on first access when none is set, so later calls return that
     * same instance.
     */
    public List<Music> getList() {
        if (listDatas == null)
            listDatas = new ArrayList<Music>();
        return listDatas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = createConvertView();
        }

        SongViewHolder holder = (SongViewHolder) convertView.getTag();
        // Entries come from getList, so a list that setList left as null is replaced with an empty
        // one here.
        final Music music = getList().get(position);

        holder.tv_song_name.setText(music.getName());
        // The collect count and the BPM below are inserted into format strings taken from
        // resources.
        holder.ckb_favorite.setText(String.format(getContext().getString(R.string.string_format), music.getCollectNumber()));
        holder.tv_song_bpm.setText(String.format(getContext().getString(R.string.songs_adapter_bpm), music.getBpm()));

        // The cache path is the picture directory plus the id and ".jpg"; an id of 42 gives the
        // directory path followed by "42.jpg".
        String local_filepath = BelsazoUtil.getPicturePath() + music.getId() + ".jpg";
        if (FileUtils.isFileExist(local_filepath)) {
            holder.img_music_cover.setImageURI(Uri.fromFile(new File(local_filepath)));
        } else {
            holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
            // Saves the remote cover to the same path that the exists check reads on later binds.
            FrescoHelper.saveImage2Local(MixApp.getContext(), music.getAlbumUrl(), local_filepath);
        }
        // A new listener is set on each bind and captures this bind's position and music, so a
        // recycled cell reports the entry it currently shows.
        holder.music_cover_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMixActionClickListener.onMixPlayActionClick(position, music.getId());
            }
        });

        //如果这首歌存在的话则显示已下载
        if (OperateMusicUtils.checkMusicExist(music, 301)) {
            holder.img_download_status.setVisibility(View.VISIBLE);
        } else {//如果没下载则隐藏已下载标记
            holder.img_download_status.setVisibility(View.INVISIBLE);
        }

        Music musicPlaying = getMyConfig().getPlayer().getCurrentMusic();
        // The overlay is shown only when the player has a current track, its id equals this
        // entry's id and it is playing; a paused current track leaves the overlay hidden.
        if (musicPlaying == null || musicPlaying.getId() != music.getId() || !getMyConfig().getPlayer().isMusicPlaying()) {
            holder.img_play_status.setVisibility(View.GONE);
            holder.img_black_bg.setVisibility(View.GONE);
        } else {
            holder.img_play_status.setVisibility(View.VISIBLE);
            holder.img_black_bg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    private class SongViewHolder {
        public SimpleDraweeView img_music_cover;
        public FrameLayout music_cover_container;
        public TextView tv_song_name;
        public TextView tv_song_bpm;
        public CheckBox ckb_favorite;
        public ImageView img_download_status;
        public ImageView img_play_status;
        public ImageView img_black_bg;
    }

    public interface MixActionClickListener {
        void onMixPlayActionClick(int position, int id);
    }


    /**
     * Inflates without a parent and tags the view with its SongViewHolder, which getView reads
     * back on every bind.
     */
    private View createConvertView() {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridview_mix_item, null);
        SongViewHolder holder = new SongViewHolder();

        holder.img_music_cover = (SimpleDraweeView) convertView.findViewById(R.id.img_music_cover);
        holder.music_cover_container = (FrameLayout) convertView.findViewById(R.id.music_cover_container);
        holder.img_download_status = (ImageView) convertView.findViewById(R.id.img_download_status);
        holder.img_play_status = (ImageView) convertView.findViewById(R.id.img_play_status);
        holder.img_black_bg = (ImageView) convertView.findViewById(R.id.img_black_bg);
        holder.tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
        holder.tv_song_bpm = (TextView) convertView.findViewById(R.id.tv_song_bpm);
        holder.ckb_favorite = (CheckBox) convertView.findViewById(R.id.ckb_favorite);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Gives access to the shared config instance that holds the player queried in getView.
     */
    private MyConfig getMyConfig() {
        return MyConfig.getInstance();
    }

}
