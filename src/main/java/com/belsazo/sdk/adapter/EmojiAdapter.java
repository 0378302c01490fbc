package com.belsazo.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * 推送表情Adapter
 *
 * Grid of the emoji pictures the headset can show. Position N is headset emoji N + 1 (the caller
 * sends position + 1). The picked cell, set with setSelectedPosition, gets the selection
 * background.
 */
public class EmojiAdapter extends BaseAdapter {
	private static final int[] EMOJIS = {
			R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
			R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8,
			R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
			R.drawable.emoji_13, R.drawable.emoji_14};

	/** Padding of a cell in dp, so the selection background shows round the picture. */
	private static final int CELL_PADDING_DP = 4;

	private Activity mActivity;
	/**
	 * -1: nothing picked yet.
	 */
	private int iSelectedPosition = -1;

	public EmojiAdapter(Activity context) {
		mActivity = context;
	}

	public void setSelectedPosition(int position) {
		// Shown only at the next getView, e.g. after notifyDataSetChanged.
		iSelectedPosition = position;
	}

	@Override
	public int getCount() {
		return EMOJIS.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource id of the emoji.
		return EMOJIS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mActivity);
			// AbsListView params, because the cell goes straight into the grid.
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// dp to pixels, e.g. 4 dp at density 3.0 gives 12 px.
			int iPadding = (int) (CELL_PADDING_DP
					* mActivity.getResources().getDisplayMetrics().density);
			imageView.setPadding(iPadding, iPadding, iPadding, iPadding);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(EMOJIS[position]);
		if (position == iSelectedPosition) {
			imageView.setBackgroundResource(R.drawable.block_select_bg);
		} else {
			// Reset, because a reused cell may still have the selection background.
			imageView.setBackgroundResource(0);
		}
		return imageView;
	}
}
