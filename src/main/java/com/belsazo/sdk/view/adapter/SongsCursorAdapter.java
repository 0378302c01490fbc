/*
 * Binds rows of a music cursor to song list items. newView inflates the item layout and keeps its
 * child views in a holder stored as the view's tag. bindView reads the MUSIC_ID column, loads the
 * full Music record through OperateMusicUtils, and fills in the cover, name, play-state overlay
 * and counters. Playback state is read from the player held by the MyConfig singleton at bind
 * time, so the overlay only changes when rows are rebound. Taps on the row body and on the more
 * button go to one ActionClickListener along with the row's music id.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;

public class SongsCursorAdapter extends CursorAdapter{


    private Context mContext;
    /**
     * Callbacks for row taps: a tap on the row body reports both cursor position and music id, and
     * the more button reports only the id.
     */
    public interface ActionClickListener{
        void onPlayActionClick(int position, int musicId);
        void onMoreActionClick(int musicId);
    }
    /**
     * A single listener serves both callbacks; while it is null, taps on bound rows do nothing.
     */
    private ActionClickListener mMoreActionClickListener;
    /**
     * The click handlers read this field when tapped, so a new listener also applies to rows that
     * are already bound.
     */
    public void setOnActionClickListener(ActionClickListener listener){
        mMoreActionClickListener = listener;
    }

    /**
     * Recommended constructor.
     * @param context The context
     * @param c The cursor from which to get the data.
     */
    public SongsCursorAdapter(Context context, Cursor c) {
        // Passing autoRequery false means content changes do not requery the cursor, so fresh data
        // must come from a new or swapped cursor.
        super(context, c, false);
        this.mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    private MyConfig getMyConfig(){
        return MyConfig.getInstance();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_song_item,  null);
        SongViewHolder holder = new SongViewHolder();
        holder.item_music_info = (RelativeLayout) view.findViewById(R.id.item_music_info);
        holder.img_music_cover = (SimpleDraweeView) view.findViewById(R.id.img_music_cover);
        holder.img_play_status = (ImageView) view.findViewById(R.id.img_play_status);
        holder.img_black_bg = (ImageView) view.findViewById(R.id.img_black_bg);
        holder.tv_song_name = (TextView) view.findViewById(R.id.tv_song_name);
        holder.tv_song_bpm = (TextView) view.findViewById(R.id.tv_song_bpm);
        holder.ckb_favorite = (CheckBox) view.findViewById(R.id.ckb_favorite);
        holder.ckb_audition = (CheckBox) view.findViewById(R.id.ckb_audition);
        holder.btn_share = (TextView) view.findViewById(R.id.btn_share);
        holder.btn_more_action = (TextView) view.findViewById(R.id.btn_more_action);
        holder.checkbox_container= (LinearLayout) view.findViewById(R.id.checkbox_container);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        SongViewHolder holder = (SongViewHolder) view.getTag();
        // The cursor must carry a MUSIC_ID column; only this id is read here, and every other
        // field comes from the Music lookup below.
        final int muiscId = cursor.getInt(cursor.getColumnIndex("MUSIC_ID"));
        // the shared cursor moves on, so keep this row's position for the click
        final int position = cursor.getPosition();

        // When no Music is found for the id, nothing in the row is touched, so a recycled view
        // keeps its earlier texts, images and click handlers.
        Music music = OperateMusicUtils.getMusicById(muiscId);
        if(music != null){
            Music musicPlaying = getMyConfig().getPlayer().getCurrentMusic();
            // The overlay shows only if this row is the player's current music and it is playing;
            // a current track that is paused hides it.
            if(musicPlaying != null && musicPlaying.getId() == (muiscId) && getMyConfig().getPlayer().isMusicPlaying()){
                holder.img_play_status.setVisibility(View.VISIBLE);
                holder.img_black_bg.setVisibility(View.VISIBLE);
            }else{
                holder.img_play_status.setVisibility(View.GONE);
                holder.img_black_bg.setVisibility(View.GONE);
            }
            holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
            holder.tv_song_name.setText(music.getName());
            // A local flag of 1 hides the BPM line and the counter group, and any other value
            // shows and fills them.
            if(music.getLocalFlag() ==  1){
                holder.tv_song_bpm.setVisibility(View.GONE);
                holder.checkbox_container.setVisibility(View.GONE);
            }else{
                holder.tv_song_bpm.setVisibility(View.VISIBLE);
                holder.checkbox_container.setVisibility(View.VISIBLE);
                holder.tv_song_bpm.setText(String.format(getContext().getString(R.string.songs_adapter_bpm), music.getBpm()));
                holder.ckb_favorite.setText(String.valueOf(music.getCollectNumber()));
                // The audition figure is the sum of two counts; for example, 40 plays plus a base
                // of 100 displays "140".
                holder.ckb_audition.setText(String.valueOf(music.getAuditionCount() + music.getBaseAuditionCount()));
                holder.btn_share.setText(String.valueOf(music.getShareCount()));
                // The favorite box is checked from OperateMusicUtils.checkMusicExist, called with
                // the fixed code 302.
                holder.ckb_favorite.setChecked(OperateMusicUtils.checkMusicExist(music, 302));
            }

            // Handlers are set again on every bind because recycled views still hold handlers from
            // a previous row.
            holder.item_music_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMoreActionClickListener != null) {
                        mMoreActionClickListener.onPlayActionClick(position, muiscId);
                    }
                }
            });

            holder.btn_more_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMoreActionClickListener != null) {
                        mMoreActionClickListener.onMoreActionClick(muiscId);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // CursorAdapter returns the row's _id column value, so the cursor must also include an _id
        // column.
        return super.getItemId(position);
    }

    /**
     * Filled once per inflated view in newView and read back from the view's tag in bindView,
     * which avoids repeated findViewById lookups.
     */
    private class SongViewHolder{
        LinearLayout checkbox_container;
        RelativeLayout item_music_info;
        SimpleDraweeView img_music_cover;
        ImageView img_play_status;
        ImageView img_black_bg;
        TextView tv_song_name;
        TextView tv_song_bpm;
        CheckBox ckb_favorite;
        CheckBox ckb_audition;
        TextView btn_share;
        TextView btn_more_action;
    }

}
