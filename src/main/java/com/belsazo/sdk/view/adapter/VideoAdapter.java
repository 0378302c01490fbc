/*
 * Shows a list of Video items, each with a cover image and a title. Covers are cached on disk.
 * getView first looks for a file named after the video id under BelsazoUtil.getPhotoPath(). Only
 * when that file is missing does it load the poster URL and ask FrescoHelper to save the image to
 * the same path for later binds. setVideoList replaces the data and notifies the view, and
 * getVideoList hands out the backing list itself, creating an empty one when none is set.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.view.bean.Video;
import com.belsazo.sdk.view.widget.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	private List<Video> mListDatas;
	private LayoutInflater mInflater;


	public VideoAdapter(Context context) {
		// With a null context the inflater stays null, and getView then returns null for any row
		// it would have to inflate.
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	private LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	@Override
	public int getCount() {
		return mListDatas == null ? 0 : mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Video, so callers take the item from
		// getVideoList().
		return position;
	}

	public void setVideoList(List<Video> list) {
		mListDatas = list;
		notifyDataSetChanged();
	}

	/**
	 * The same list object the adapter reads is returned, so changes made through it show only
	 * after notifyDataSetChanged.
	 */
	public List<Video> getVideoList() {
		if (mListDatas == null) {
			mListDatas = new ArrayList<Video>();
		}
		return mListDatas;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (getLayoutInflater() == null) {
				return null;
			}
			convertView = getLayoutInflater().inflate(R.layout.list_video_item, parent, false);
			VideoViewHolder holder = new VideoViewHolder();
			holder.img_video_cover = (SimpleDraweeView) convertView.findViewById(R.id.img_video_cover);
			holder.tv_video_name = (TextView) convertView.findViewById(R.id.tv_video_name);
			ViewUtils.setViewHeightByRatio(holder.img_video_cover, 2.34f, 288);
			convertView.setTag(holder);
		}
		Video video = mListDatas.get(position);
		VideoViewHolder viewHolder = (VideoViewHolder) convertView.getTag();
		// For example, a video with id 15 maps to getPhotoPath() + "15_video.jpg".
		String localFile = BelsazoUtil.getPhotoPath() + video.getId() + "_video.jpg";
		if(FileUtils.isFileExist(localFile)){
			viewHolder.img_video_cover.setImageURI(Uri.fromFile(new File(localFile)));
		}else{
			// Without a poster URL, no image is set, so the cover keeps whatever the recycled view
			// last showed.
			if (video != null && !TextUtils.isEmpty(video.getPosterUrl())) {
				viewHolder.img_video_cover.setImageURI(Uri.parse(video.getPosterUrl()));
				// The download is saved under the same path checked above, so later binds of this
				// video read the local file instead.
				FrescoHelper.saveImage2Local(MixApp.getContext(), video.getPosterUrl(), localFile);
			}
		}
		viewHolder.tv_video_name.setText(video.getTitle());
		return convertView;
	}

	private class VideoViewHolder {
		SimpleDraweeView img_video_cover;
		TextView tv_video_name;
	}

}
