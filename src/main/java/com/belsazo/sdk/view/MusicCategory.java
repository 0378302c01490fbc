package com.belsazo.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsazo.sdk.MusicListActivity;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.Music;

import java.util.List;

/**
 * One scene or genre block of the music pages (layout music_category): its icon and name, a
 * "more" button that opens the full list of that scene or genre in MusicListActivity, and the
 * covers of its mixes, three to a row. A cover click opens the mix in AlbumActivity.
 */
public class MusicCategory extends LinearLayout {

	/**
	 * Covers per row; setImageArray pads the last row up to this many cells.
	 */
	private static final int COVERS_PER_ROW = 3;

	private ImageView imageIcon;
	private TextView textCategory;
	private ViewGroup mAlbumStand;

	/** True: the block is a scene; false: a genre. */
	private boolean bSceneMode = true;
	/**
	 * The shown name, also used as the key that gotoMusicList maps to a scene or genre. While it
	 * is null, "more" does nothing.
	 */
	private String sCategory;

	public MusicCategory(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.music_category, this, true);
		imageIcon = (ImageView) findViewById(R.id.category_bg);
		textCategory = (TextView) findViewById(R.id.category);
		mAlbumStand = (ViewGroup) findViewById(R.id.album_stand);
		findViewById(R.id.more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMusicList();
			}
		});
	}

	/**
	 * This is read only when "more" is clicked, so it may be set before or after the text.
	 */
	public void setDisplayMode(boolean bScene) {
		bSceneMode = bScene;
	}

	/**
	 * An icon of 0 clears the picture instead of asking for resource 0.
	 */
	public void setCategoryIcon(int icon) {
		if (icon != 0) {
			imageIcon.setImageResource(icon);
		} else {
			imageIcon.setImageDrawable(null);
		}
	}

	public void setCategoryText(String text) {
		sCategory = text;
		textCategory.setText(text);
	}

	/**
	 * Builds a cover for each mix at once. The list is not kept: its owner clears it once every
	 * block of the page is built.
	 */
	public void setImageArray(List<Music> list) {
		// Old covers are released first, so a second call replaces the covers instead of adding to
		// them. A null list leaves the block empty.
		releaseResource();
		if (list == null) {
			return;
		}
		Context context = getContext();
		int iMargin = getResources().getDimensionPixelSize(R.dimen.music_corver_margin);
		int iSize = list.size();
		LinearLayout row = null;
		for (int i = 0; i < iSize; i++) {
			// A new row starts at every third cover: 7 mixes give rows of 3, 3 and 1.
			if (i % COVERS_PER_ROW == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				mAlbumStand.addView(row, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			MusicCorver corver = new MusicCorver(context);
			corver.setEnableClickable(true);
			corver.setImageByMusicInfo(list.get(i));
			row.addView(corver, newCellParams(iMargin));
		}
		// The last row is filled up with blanks so its covers are as wide as those above.
		if (row != null && iSize % COVERS_PER_ROW != 0) {
			// For example, with 7 mixes, 7 % 3 = 1, so two blank cells follow the last cover.
			for (int i = iSize % COVERS_PER_ROW; i < COVERS_PER_ROW; i++) {
				row.addView(new View(context), newCellParams(iMargin));
			}
		}
	}

	/**
	 * Width 0 with weight 1 splits each row into three equal cells, whatever each cell holds.
	 */
	private LinearLayout.LayoutParams newCellParams(int iMargin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1f);
		lp.setMargins(iMargin, iMargin, iMargin, iMargin);
		return lp;
	}

	/**
	 * Each cover drops its picture and any load in flight before the rows are removed.
	 */
	public void releaseResource() {
		int iRows = mAlbumStand.getChildCount();
		for (int i = 0; i < iRows; i++) {
			View v = mAlbumStand.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) v;
				int iCount = row.getChildCount();
				for (int j = 0; j < iCount; j++) {
					View cell = row.getChildAt(j);
					if (cell instanceof MusicCorver) {
						((MusicCorver) cell).releaseResource();
					}
				}
			}
		}
		mAlbumStand.removeAllViews();
	}

	private void gotoMusicList() {
		if (sCategory == null) {
			return;
		}
		// The scene or genre goes under the key that matches the "type" extra.
		Dictionary dictionary = Dictionary.getInstance();
		Intent intent = new Intent(getContext(), MusicListActivity.class);
		if (bSceneMode) {
			intent.putExtra("type", BelsazoConstant.MUSIC_LIST_TYPE_SCENE);
			intent.putExtra("scene", dictionary.getSceneByString(sCategory));
		} else {
			intent.putExtra("type", BelsazoConstant.MUSIC_LIST_TYPE_GENRE);
			intent.putExtra("genre", dictionary.getGenreByString(sCategory));
		}
		getContext().startActivity(intent);
	}
}
