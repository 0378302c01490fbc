/*
 * Feeds a song list view, where each row shows a song's name, cover, statistics and a play marker,
 * and passes taps to a SongsActionClickListener set by the caller. getView refills a holder cached
 * on the row view. It takes the cover from a locally saved file when one exists; otherwise it
 * loads the album URL and asks FrescoHelper to save the image to that file. It reads the shared
 * player from MyConfig to mark the song being played. Play taps report the row position plus the
 * count given to setRecomentListSize.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class SongsAdapter extends BaseAdapter {
	private List<Music> listDatas;
	private Context mContext;
	/**
	 * Offset added to the positions reported by play taps; it stays zero until setRecomentListSize
	 * is called.
	 */
	private int listMixSize = 0;

	public SongsAdapter(Context mContext) {
		this.mContext = mContext;
	}

	private Context getContext(){
		return this.mContext;
	}
	/**
	 * Creates an empty list on first access, so callers and getCount never receive null from here.
	 */
	public List<Music> getMusicList() {
		if(listDatas == null){
			listDatas = new ArrayList<Music>();
		}
		return listDatas;
	}

	public void setMusicList(List<Music> musics) {
		// Swapping in a different list empties the old list object in place; passing the same list
		// keeps its contents.
		if (listDatas != null) {
			if (musics != listDatas) {
				listDatas.clear();
			}
		}
		this.listDatas = musics;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces in place every entry whose id matches the given song, so repeated ids are all
	 * updated; a null song changes nothing but still triggers a redraw.
	 */
	public void setMusicItem(Music music_item) {
		for (int i = 0; i < listDatas.size(); i++) {
			if (music_item != null && music_item.getId()==listDatas.get(i).getId())
				listDatas.set(i, music_item);
		}
		this.notifyDataSetChanged();

	}

	private void updateSingleRow(ListView listView, long id) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)

				if (id == ((Music) listView.getItemAtPosition(i)).getId()) {

					View view = listView.getChildAt(i - start);
					getView(i, view, listView);
					break;
				}
		}
	}

	public void setRecomentListSize(int listMixSize) {
		this.listMixSize = listMixSize;
	}

	private int getRecomentListSize() {
		return listMixSize;
	}

	// 条目
	@Override
	public int getCount() {
		// getMusicList never returns null, so this is just the list size, and zero for an empty
		// list.
		return getMusicList() != null?getMusicList().size():0;
	}

	// 位置
	@Override
	public Object getItem(int position) {
		return position;
	}

	// ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view gets its holder from createConvertView, while a recycled view reuses the
		// holder stored as its tag.
		if (convertView == null) {
			convertView = createConvertView();
		}
		SongViewHolder holder = (SongViewHolder) convertView.getTag();
		/*
		 * 动态数据改变在此进行
		 */
		final Music music = getMusicList().get(position);
		holder.tv_song_name.setText(music.getName());
		
		// local flag 1: local song, no online statistics shown
		if(music.getLocalFlag() == 1){
			// Local songs hide the BPM and statistics, and their cover comes straight from the
			// album URL.
			holder.tv_song_bpm.setVisibility(View.GONE);
			holder.checkbox_container.setVisibility(View.GONE);
			holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
		} else {
			holder.tv_song_bpm.setVisibility(View.VISIBLE);
			holder.checkbox_container.setVisibility(View.VISIBLE);
			// The audition count shown is the sum of the two counters; for example, 12 and 300
			// display as 312.
			holder.ckb_audition.setText(String.format(getContext().getString(R.string.string_format), (music.getAuditionCount()+music.getBaseAuditionCount())));
			holder.ckb_favorite.setText(String.format(getContext().getString(R.string.string_format), music.getCollectNumber()));
			holder.btn_share.setText(String.format(getContext().getString(R.string.string_format), music.getShareCount()));
			holder.tv_song_bpm.setText(String.format(getContext().getString(R.string.songs_adapter_bpm), music.getBpm()));
			// Skipped for an empty URL, and the local file check below may replace this image.
			if(!TextUtils.isEmpty(music.getAlbumUrl())){
				holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
			}
			// prefer a locally cached cover, otherwise load and cache the remote one
			String url = BelsazoUtil.getPicturePath() + music.getId() + ".jpg";
			// The cache path joins the picture directory with the song id, so id 57 gives
			// getPicturePath() + "57.jpg"; the same path is checked here and passed as the save
			// target below.
			if (FileUtils.isFileExist(url)){
				holder.img_music_cover.setImageURI(Uri.fromFile(new File(url)));
			} else {
				if(!TextUtils.isEmpty(music.getAlbumUrl())){
					holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
					FrescoHelper.saveImage2Local(MixApp.getContext(),music.getAlbumUrl(), url);
				}
			}
			// 302: list type of favourite songs
			holder.ckb_favorite.setChecked(OperateMusicUtils.checkMusicExist(music,302));
		}

		// Listeners are created on each bind so they capture this row's position and song;
		// setOnSonsActionClickListener must be called before rows are tapped, because the handlers
		// call the listener without checking it.
		holder.item_music_info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With setRecomentListSize(5), a tap on row 2 reports position 7 together with the
				// song id.
				mSonsActionClickListener.onSongPlayActionClick(position + SongsAdapter.this.getRecomentListSize(), music.getId());
			}
		});
		holder.btn_more_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSonsActionClickListener.onSongMoreActionClick(music.getId());
			}
		});
		
		// The overlay and play icon appear only when the player's current song matches this row's
		// id and the player is playing.
		final Music musicPlaying = this.getMyConfig().getPlayer().getCurrentMusic();
		if(musicPlaying != null && musicPlaying.getId() == music.getId()
				&& this.getMyConfig().getPlayer().isMusicPlaying()) {
			holder.img_play_status.setVisibility(View.VISIBLE);
			holder.img_black_bg.setVisibility(View.VISIBLE);
		} else {
			holder.img_play_status.setVisibility(View.GONE);
			holder.img_black_bg.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class SongViewHolder {
		public RelativeLayout item_music_info;
		public SimpleDraweeView img_music_cover;
		public ImageView img_play_status;
		public ImageView img_black_bg;
		public TextView tv_song_name;
		public TextView btn_share;
		public CheckBox ckb_audition;
		public CheckBox ckb_favorite;
		public TextView tv_song_bpm;
		public LinearLayout checkbox_container;
		public TextView btn_more_action;
	}

	/**
	 * Inflates a fresh row, looks up each child once, and stores them in a holder tagged on the
	 * view for later binds.
	 */
	private View createConvertView() {
		View convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_song_item, null);
		SongViewHolder holder = new SongViewHolder();
		holder.item_music_info = (RelativeLayout) convertView
				.findViewById(R.id.item_music_info);
		holder.img_music_cover = (SimpleDraweeView) convertView
				.findViewById(R.id.img_music_cover);
		holder.img_play_status = (ImageView) convertView
				.findViewById(R.id.img_play_status);
		holder.img_black_bg = (ImageView) convertView
				.findViewById(R.id.img_black_bg);
		holder.tv_song_name = (TextView) convertView
				.findViewById(R.id.tv_song_name);
		holder.tv_song_bpm = (TextView) convertView
				.findViewById(R.id.tv_song_bpm);
		holder.btn_more_action = (TextView) convertView
				.findViewById(R.id.btn_more_action);
		holder.ckb_favorite = (CheckBox) convertView
				.findViewById(R.id.ckb_favorite);
		holder.ckb_audition = (CheckBox) convertView
				.findViewById(R.id.ckb_audition);
		holder.btn_share = (TextView) convertView.findViewById(R.id.btn_share);
		holder.checkbox_container = (LinearLayout) convertView
				.findViewById(R.id.checkbox_container);
		convertView.setTag(holder);
		return convertView;
	}

	private MyConfig getMyConfig() {
		return MyConfig.getInstance();
	}
	
	/**
	 * Stores the receiver for row taps; rows built before this call still reach it, because their
	 * handlers read the field when clicked.
	 */
	public void setOnSonsActionClickListener(SongsActionClickListener sonsActionClickListener) {
		this.mSonsActionClickListener = sonsActionClickListener;
	}
	private SongsActionClickListener mSonsActionClickListener;
	/**
	 * Receives the song id for the more-action button, and the offset position with the song id
	 * for a tap on the row body.
	 */
	public interface SongsActionClickListener {
		public void onSongMoreActionClick(int musicId);

		public void onSongPlayActionClick(int position, int songId);
	}
}
