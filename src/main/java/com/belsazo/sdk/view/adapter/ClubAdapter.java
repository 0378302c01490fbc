/*
 * Supplies club cells for a grid-style AdapterView, each showing the club cover, its name and a
 * new-message badge. setList replaces the backing list and refreshes the view, and getView reuses
 * cells through a ClubViewHolder kept in the view tag.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Club;
import com.belsazo.sdk.model.database.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public class ClubAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Club> listDatas;

	public ClubAdapter(Context context) {
		// With a null context the inflater stays null, and getView returns null for any cell it
		// would have to inflate.
		if(context==null){ return; }
		this.mInflater = LayoutInflater.from(context);
		this.listDatas = null;
	}

	private LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	public List<Club> getClubList(){
		if(listDatas==null){
			listDatas=new ArrayList<Club>();
		}
		return listDatas;
	}
	
	public void setList(List<Club> list){
		// A different list clears the old one first, so a caller still holding it sees it emptied.
		if((listDatas != null)&&(list != listDatas)){
			listDatas.clear();
		}
		listDatas=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (getClubList()==null||getClubList().size() == 0) {
			count = 0;
		} else {
			count = getClubList().size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Club; clubs are read through getClubList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			if (getLayoutInflater() == null) return view;
			convertView = getLayoutInflater().inflate(
					R.layout.gridview_club_item, parent, false);
			ClubViewHolder viewHolder = new ClubViewHolder();
			viewHolder.img_club_cover = (SimpleDraweeView) convertView.findViewById(R.id.img_club_cover);
			viewHolder.tv_club_name = (TextView) convertView
					.findViewById(R.id.tv_club_name);
			viewHolder.iv_new_message = (ImageView) convertView.findViewById(R.id.iv_new_message);
			convertView.setTag(viewHolder);
		}

		ClubViewHolder viewHolder = (ClubViewHolder) convertView.getTag();
		Club info = getClubList().get(position);
		// Visibility is set in both branches because a recycled cell may still carry the previous
		// club's badge state.
		if(MessageHelper.getInstance().clubHasMessage(info.getId())){//俱乐部有消息时显示
			viewHolder.iv_new_message.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_new_message.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(info.getBackImageUrl())){
			// A club without a cover URL gets a res-scheme URI holding the default badge drawable
			// ID, which Fresco loads as a local resource.
			viewHolder.img_club_cover.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.default_club_badge)).build());
		}else{
			viewHolder.img_club_cover.setImageURI(Uri.parse(info.getBackImageUrl()));
		}
		viewHolder.tv_club_name.setText(info.getName());
		view = convertView;
		return view;
	}

	private class ClubViewHolder {
		public SimpleDraweeView img_club_cover;
		public TextView tv_club_name;
		public ImageView iv_new_message;
	}
}
