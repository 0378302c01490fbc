/*
 * Shows songs as rows with a selection checkbox and records which positions are checked in a
 * SparseBooleanArray keyed by row position. setMusicList must run first: it stores the songs and
 * builds the array with every position unchecked, and getView, isNoneSelected and
 * setSelectAllItems all read that array. getView refills a cached holder and then sets the
 * checkbox from the array while a flag mutes the checkbox listener, so only user taps are written
 * back. It also marks the row of the song the shared player is currently playing.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;

import java.util.List;

public class SelectSongsAdapter extends BaseAdapter {
	private List<Music> listDatas;
	/**
	 * Maps row position to checked state, with keys 0 to list size minus 1; it is rebuilt on each
	 * setMusicList, so selections do not carry over to a new list.
	 */
	private SparseBooleanArray checkedIndexArray;
	/**
	 * True only outside getView's own checkbox updates; the change listener writes to
	 * checkedIndexArray only while this is true.
	 */
	private boolean selectByMan = false;
	private LayoutInflater mInflater;
	private Context mContext;

	public SelectSongsAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * @return the listDatas
	 */
	private List<Music> getMusicList() {
		return listDatas;
	}

	/**
	 * @param musics
	 *            the listDatas to set
	 */
	public void setMusicList(List<Music> musics) {
		// The old list is cleared before the new one is stored, unless the same list is passed again.
		if (listDatas != null && listDatas != musics) {
			listDatas.clear();
		}
		this.listDatas = musics;
		// Every key from 0 to n-1 is put explicitly, so 3 songs give {0:false, 1:false, 2:false},
		// and the index loops in isNoneSelected and setSelectAllItems land exactly on those keys.
		checkedIndexArray = new SparseBooleanArray(getMusicList().size());
		for (int i = 0; i < getMusicList().size(); i++) {
			checkedIndexArray.put(i, false);
		}
		this.notifyDataSetChanged();
	}

	private LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	// 条目
	@Override
	public int getCount() {
		return getMusicList() != null && getMusicList().size() != 0 ? getMusicList()
				.size() : 0;
	}

	// 位置
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	private MyConfig getMyConfig() {
		return MyConfig.getInstance();
	}

	private Context getContext() {
		return mContext;
	}
	
	// ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns true when no list has been set or no position is checked; for {0:false, 1:true,
	 * 2:false} it stops at index 1 and returns false.
	 */
	public boolean isNoneSelected() {
		if (checkedIndexArray != null) {
			for (int i = 0; i < checkedIndexArray.size(); i++) {
				if (checkedIndexArray.get(i)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the live array, so callers see the current selection, and any change they make shows
	 * up in later binds.
	 */
	public SparseBooleanArray getCheckedIndexArray() {
		return this.checkedIndexArray;
	}

	/**
	 * Overwrites each existing key, so it covers exactly the current list, and it requires
	 * setMusicList to have run first.
	 */
	public void setSelectAllItems(boolean selectFlag) {
		for (int i = 0; i < checkedIndexArray.size(); i++) {
			checkedIndexArray.put(i, selectFlag);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView();
		}
		SongViewHolder holder = (SongViewHolder) convertView.getTag();
		// A new listener is attached on each bind so that it captures this row's position; a
		// recycled view would otherwise write to the position it showed before.
		holder.ckb_select_song
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (selectByMan) {
							checkedIndexArray.put(position, isChecked);
						}
					}
				});

		/*
		 * 动态数据改变在此进行
		 */
		final Music music = getMusicList().get(position);
		holder.tv_song_name.setText(music.getName());
		// local flag 1: local song, no online statistics shown
		if (music.getLocalFlag() == 1) {
			holder.checkbox_container.setVisibility(View.GONE);
			holder.tv_song_bpm.setVisibility(View.GONE);
			holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
		}else{
			holder.checkbox_container.setVisibility(View.VISIBLE);
			holder.tv_song_bpm.setVisibility(View.VISIBLE);
			// The audition text is the plain counter plus the base counter, formatted through
			// string_format.
			holder.ckb_audition.setText(String.format(getContext().getString(R.string.string_format), (music.getAuditionCount()+music.getBaseAuditionCount())));
			holder.ckb_favorite.setText(String.format(getContext().getString(R.string.string_format), music.getCollectNumber()));
			holder.btn_share.setText(String.format(getContext().getString(R.string.string_format), music.getShareCount()));
			holder.tv_song_bpm.setText(String.format(getContext().getString(R.string.songs_adapter_bpm), music.getBpm()));
			holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
 
			// 302: list type of favourite songs
			holder.ckb_favorite.setChecked(OperateMusicUtils.checkMusicExist(music,
					302));
		}
		// ignore check changes made by the adapter itself
		selectByMan = false;
		// Both branches set the box explicitly because a recycled view keeps the checked state of
		// its last row; the listener fires here but writes nothing while selectByMan is false.
		if (checkedIndexArray.get(position)) {
			holder.ckb_select_song.setChecked(true);
		} else {
			holder.ckb_select_song.setChecked(false);
		}
		// The dark overlay and play icon show only when the player's current song has this row's
		// id and is playing; a paused current song shows neither.
		final Music musicPlaying = this.getMyConfig().getPlayer().getCurrentMusic();
		if(musicPlaying != null && musicPlaying.getId() == music.getId()
				&& this.getMyConfig().getPlayer().isMusicPlaying()) {
			holder.img_play_status.setVisibility(View.VISIBLE);
			holder.img_black_bg.setVisibility(View.VISIBLE);
		} else {
			holder.img_play_status.setVisibility(View.GONE);
			holder.img_black_bg.setVisibility(View.GONE);
		}
		// Setting the flag back after binding lets later user taps reach checkedIndexArray.
		selectByMan = true;
		return convertView;
	}

	/**
	 * Caches the row's child views so that binding does not search the view tree again.
	 */
	private class SongViewHolder {
		public RelativeLayout select_song_container;
		public SimpleDraweeView img_music_cover;
		public ImageView img_play_status;
		public ImageView img_black_bg;
		public TextView tv_song_name;
		public TextView btn_share;
		public CheckBox ckb_audition;
		public CheckBox ckb_favorite;
		public TextView tv_song_bpm;
		public LinearLayout checkbox_container;
		public CheckBox ckb_select_song;
	}

	private View createConvertView() {
		View convertView = getLayoutInflater().inflate(
				R.layout.listview_select_song_item, null);
		SongViewHolder holder = new SongViewHolder();

		holder.ckb_select_song = (CheckBox) convertView
				.findViewById(R.id.ckb_select_song);
		holder.select_song_container = (RelativeLayout) convertView.findViewById(R.id.select_song_container);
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

}
