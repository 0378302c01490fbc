/*
 * Lists downloads in progress, one row per DownloadInfo. Each row has a one-based index, the song
 * name, a round progress ring, a status icon and a cancel button. Each row looks up its Music by
 * the download's remote URL through OperateMusicUtils, and binding stops when either the info or
 * the music is missing. Taps on the name, the ring or the cancel button go through one shared
 * listener per row to the ActionDownloadingClickListener. That listener must be set before any row
 * is tapped, because it is called without a null check.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.model.database.DownloadInfo;
import com.belsazo.sdk.view.activity.PlayMusicActivity;
import com.belsazo.sdk.view.widget.RoundProgressBar;

import java.util.List;

public class MusicDownloadingAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DownloadInfo> listDatas;
	/**
	 * Receives the three row actions. It is read at click time, so a later setter call also
	 * affects rows already bound.
	 */
	private ActionDownloadingClickListener mActionDownloadingClickListener;

	public MusicDownloadingAdapter(Context context) {
		super();
		mContext =context;
		mInflater = LayoutInflater.from(context);
	}

	private LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	public void setOnActionDownloadingClickListener(ActionDownloadingClickListener l) {
		mActionDownloadingClickListener = l;
	}

    public List<DownloadInfo> getDownloadingList() {
        return listDatas;
    }

    public void setDownloadingList(List<DownloadInfo> downloadInfoList) {
        // Clears the previous list when a different instance is passed, so other holders of that
        // list see it emptied.
        if (listDatas != null && downloadInfoList != listDatas) {
        	listDatas.clear();
        }
        listDatas = downloadInfoList;
        notifyDataSetChanged();
    }


	@Override
	public int getCount() {
		return (getDownloadingList() != null && getDownloadingList().size() != 0) ? getDownloadingList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = createConvertView();
        }
        final DownloadingViewHolder holder = (DownloadingViewHolder) convertView.getTag();
        final DownloadInfo downloadinfo = getDownloadingList().get(position);
        if (downloadinfo == null) {
            return convertView;
        }
        // Rows are matched to songs by the download's remote URL. With no matching song, the view
        // is returned without binding its index, name or progress.
        final Music music = OperateMusicUtils.getMusicByUrl(downloadinfo.getRemoteUrl());
        
        if (music == null) {
        	return convertView;
        }
        holder.tv_song_index.setText(String.format("%d", position+1));
        holder.tv_song_name.setText(music.getName());
        if (downloadinfo.getTotalSize() <=0) {
        	holder.progress_download.setProgress(0);
		} else {
			// Multiplying by 100 before dividing keeps the integer result from collapsing to zero,
			// so 3,500 of 7,000 gives 50. A total of zero or less skips the division and shows 0,
			// and a negative result is clamped to 0.
			int process = (int) ((100*downloadinfo.getCurrentSize())/downloadinfo.getTotalSize());
			if (process<0) {
				process = 0;
			}
			holder.progress_download.setProgress(process);
		}
        // Status 1 counts as downloading and hides the status icon; every other status shows it.
        holder.img_download_status.setVisibility(getDownloadStateIsDownloading(downloadinfo) ? View.GONE : View.VISIBLE);
        final View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One listener serves all three views and tells them apart by view id. The name
				// requests playback of the song, the ring reports a state click and the cancel
				// button requests deletion.
				switch (v.getId()) {
				case R.id.tv_song_name:
					mActionDownloadingClickListener.onPlayActionClick(music);
					break;
				case R.id.progress_download:
					mActionDownloadingClickListener.onDownLoadStateClick(downloadinfo);
					// The icon is re-evaluated right after the callback, so any status change the
					// callback made to this same DownloadInfo shows at once, without a full
					// refresh.
					holder.img_download_status.setVisibility(getDownloadStateIsDownloading(downloadinfo) ? View.GONE : View.VISIBLE);
					break;
				case R.id.btn_cancel_download:
					mActionDownloadingClickListener.onActionDeleteClick(downloadinfo);
					break;

				default:
					break;
				}
			}
		};
		holder.progress_download.setOnClickListener(listener);
		holder.btn_cancel_download.setOnClickListener(listener);
		holder.tv_song_name.setOnClickListener(listener);
        return convertView;
    }

    private boolean getDownloadStateIsDownloading(DownloadInfo downloadId) {
        return (downloadId.getStatus() == 1);
    }

    private View createConvertView() {
    	View convertView =  getLayoutInflater()
    			.inflate(R.layout.listview_music_download_item, null);
    	DownloadingViewHolder holder = new DownloadingViewHolder();
    	holder.tv_song_index = (TextView) convertView.findViewById(R.id.tv_song_index);
    	holder.tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
    	holder.progress_download = (RoundProgressBar) convertView.findViewById(R.id.progress_download);
    	holder.img_download_status = (ImageView) convertView.findViewById(R.id.img_download_status);
    	holder.btn_cancel_download  = (ImageButton) convertView.findViewById(R.id.btn_cancel_download);
    	convertView.setTag(holder);
		return convertView;
	}
    
    private class DownloadingViewHolder {
		public TextView tv_song_index;
		public TextView tv_song_name;
		public ImageView img_download_status;
		public RoundProgressBar progress_download;
		public ImageButton btn_cancel_download;
	}

    
    /**
     * Callbacks for a row's three tappable views. The adapter only forwards the tapped item and
     * does no downloading or deleting itself.
     */
    public interface ActionDownloadingClickListener{
    	public void onActionDeleteClick(DownloadInfo info);
    	public void onDownLoadStateClick(DownloadInfo info);
    	public void onPlayActionClick(Music music);
    }
    
    private MyConfig getMyConfig() {
		return MyConfig.getInstance();
	}

    /**
     * Opens PlayMusicActivity with the given value under the "index" extra, using the context
     * passed to the constructor.
     */
    private void gotoPlayingScreen(int index) {
    	Intent intent = new Intent(getContext(), PlayMusicActivity.class);
    	intent.putExtra("index", index);
    	getContext().startActivity(intent);
    }

    private Context getContext() {
    	return mContext;
    }
}
