/*
 * Binds a list of Music items to reusable picker rows and ticks a row's selection checkbox when
 * the song's id is in a separately supplied id list. Callers pass the songs through setMusicList,
 * which redraws the list, and the ids through setMusicListId, which does not redraw, so the ids
 * should be in place before the songs are set or before the next redraw. Each row view is inflated
 * once, and its child views are cached in a SongViewHolder kept as the view's tag. getView refills
 * that holder each time a row is shown or recycled.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;

import java.util.List;

public class SelectMySongsAdapter extends BaseAdapter {
	private List<Music> listDatas;
	/**
	 * Ids of the songs to show as selected; getView reads this on every bind, and this class only
	 * stores the reference.
	 */
	private List<Integer> listMusicId;
	private LayoutInflater mInflater;
	private Context mContext;

	public SelectMySongsAdapter(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * @return the listDatas
	 */
	public List<Music> getMusicList() {
		return listDatas;
	}

	/**
	 * @param musics
	 *            the listDatas to set
	 */
	public void setMusicList(List<Music> musics) {
		// When a different list replaces the current one, the current list is emptied in place, so
		// any other code holding that list object sees it empty too; passing the same list again
		// keeps its contents.
		if (listDatas != null) {
			if (musics != listDatas) {
				listDatas.clear();
			}
		}
		this.listDatas = musics;
		this.notifyDataSetChanged();
	}

	public void setMusicListId(List<Integer> musicsId) {
		this.listMusicId = musicsId;
	}

	private LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	private List<Integer> getSelectMusic() {
		return listMusicId;
	}

	// 条目
	@Override
	public int getCount() {
		// Zero when no list has been set or the list is empty, so getView is only asked for rows
		// that exist.
		return getMusicList() != null && getMusicList().size() != 0 ? getMusicList()
				.size() : 0;
	}

	private MyConfig getMyConfig() {
		return MyConfig.getInstance();
	}
	private Context getContext() {
		return mContext;
	}
	
	// 位置
	@Override
	public Object getItem(int position) {
		// Returns the row position itself, not the song; the song for a row is read from
		// getMusicList().
		return position;
	}

	// ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh view gets a holder here; a recycled view already carries one as its tag, so
		// the cast below depends on every row coming from createConvertView.
		if (convertView == null) {
			convertView = createConvertView();
		}
		SongViewHolder holder = (SongViewHolder) convertView.getTag();
		/*
		 * 动态数据改变在此进行
		 */
		final Music music = getMusicList().get(position);
		if(music != null){
			holder.tv_song_name.setText(music.getName());
			// contains boxes the id and compares with equals, so a row is ticked only when its
			// exact id was passed to setMusicListId; both branches set the box because a recycled
			// view keeps the previous row's state.
			if(getSelectMusic().contains(music.getId())){
				holder.ckb_select_song.setChecked(true);
			}else{
				holder.ckb_select_song.setChecked(false);
			}
			
			// local flag 1: local song, no online statistics shown
			if(music.getLocalFlag() == 1){
				// Local songs hide the statistics container and BPM, but their cover is still
				// loaded from the album URL.
				holder.checkbox_container.setVisibility(View.GONE);
				holder.tv_song_bpm.setVisibility(View.GONE);
				holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));
			} else {
				holder.checkbox_container.setVisibility(View.VISIBLE);
				holder.tv_song_bpm.setVisibility(View.VISIBLE);
				// The audition figure is the sum of two counters; for example, 40 plays plus a
				// base of 100 shows 140 through the string_format resource.
				holder.ckb_audition.setText(String.format(getContext().getString(R.string.string_format), (music.getAuditionCount()+music.getBaseAuditionCount())));
				holder.ckb_favorite.setText(String.format(getContext().getString(R.string.string_format), music.getCollectNumber()));
				holder.btn_share.setText(String.format(getContext().getString(R.string.string_format), music.getShareCount()));
				holder.tv_song_bpm.setText(String.format(getContext().getString(R.string.songs_adapter_bpm), music.getBpm()));
				holder.img_music_cover.setImageURI(Uri.parse(music.getAlbumUrl()));

				// 302: list type of favourite songs
				holder.ckb_favorite.setChecked(OperateMusicUtils.checkMusicExist(music, 302));
			}
		}
		return convertView;
	}

	private class SongViewHolder {
		public SimpleDraweeView img_music_cover;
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
				R.layout.listview_select_song_tab_item, null);
		SongViewHolder holder = new SongViewHolder();

		holder.ckb_select_song = (CheckBox) convertView
				.findViewById(R.id.ckb_select_song);
		holder.img_music_cover = (SimpleDraweeView) convertView
				.findViewById(R.id.img_music_cover);
		holder.tv_song_name = (TextView) convertView
				.findViewById(R.id.tv_song_name);
		holder.tv_song_bpm = (TextView) convertView
				.findViewById(R.id.tv_song_bpm);
		holder.ckb_favorite = (CheckBox) convertView
				.findViewById(R.id.ckb_favorite);
		holder.ckb_audition = (CheckBox) convertView
				.findViewById(R.id.ckb_audition);
		holder.btn_share = (TextView) convertView.findViewById(R.id.btn_share);
		holder.checkbox_container = (LinearLayout) convertView.findViewById(R.id.checkbox_container);
		// Keeping the holder as the tag lets getView skip the findViewById lookups on recycled
		// rows.
		convertView.setTag(holder);
		return convertView;
	}
}
