package com.belsazo.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.AlbumActivity;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cover of one mix (layout music_corver): the album picture with the BPM over it and the name and
 * author. The picture is the mix's small album image (Music.getalbumUrl), kept in the cache file
 * that BelsazoUtil names for it (DOWNLOAD_FORMAT_PICTURE, the small picture AlbumActivity
 * also shows) and fetched in the
 * background when missing; the default album picture shows until it is ready.
 *
 * Attributes (MusicCorver): showBPM (default true) shows the BPM group; enableClick (default true)
 * makes a click open AlbumActivity for the mix. A cover that is not clickable sits in a list row,
 * which has its own click and its own name and author, so it shows the picture only.
 */
public class MusicCorver extends FrameLayout {

	/**
	 * arg1 of this message carries the load number the picture was asked for with.
	 */
	private static final int MSG_IMAGE_LOADED = 1001;
	/** Decode size used before the view has a size of its own, in pixels. */
	private static final int DEFAULT_IMAGE_SIZE = 256;
	/**
	 * Connect and read timeout of a download, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/** Few threads, so a long list does not start one download per row at once. */
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3);

	private ImageView imageCorver;
	private TextView textName;
	private TextView textAuthor;
	private TextView textBpm;
	private View bpmGroup;

	private Music mMusic;
	private Bitmap mBmp;
	private boolean bEnableClick = true;
	/**
	 * Raised for every new picture asked for (and on release); a loaded picture is shown only if it
	 * still carries the latest number, so a recycled list row never shows an older mix's cover.
	 */
	private int iLoadSeq = 0;

	/**
	 * The handler holds the cover only weakly, so a queued result does not keep a gone cover
	 * alive.
	 */
	private MyHandler myHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		WeakReference<MusicCorver> mCorver;

		public MyHandler(MusicCorver corver) {
			// Results come from loader threads; they are always handled on the main thread.
			super(Looper.getMainLooper());
			mCorver = new WeakReference<MusicCorver>(corver);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_IMAGE_LOADED) {
				Bitmap bmp = (Bitmap) msg.obj;
				MusicCorver corver = mCorver.get();
				// If the cover is gone, or another picture was asked for since, this bitmap is
				// shown nowhere, so it is recycled here.
				if (corver == null || msg.arg1 != corver.iLoadSeq) {
					if (bmp != null) {
						bmp.recycle();
					}
				} else {
					corver.showBitmap(bmp);
				}
			}
			super.handleMessage(msg);
		}
	}

	public MusicCorver(Context context) {
		super(context);
		init(true, true);
	}

	public MusicCorver(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MusicCorver);
		boolean bShowBPM = a.getBoolean(R.styleable.MusicCorver_showBPM, true);
		boolean bClick = a.getBoolean(R.styleable.MusicCorver_enableClick, true);
		a.recycle();
		init(bShowBPM, bClick);
	}

	private void init(boolean bShowBPM, boolean bClick) {
		LayoutInflater.from(getContext()).inflate(R.layout.music_corver, this, true);
		imageCorver = (ImageView) findViewById(R.id.corver);
		textName = (TextView) findViewById(R.id.corver_name);
		textAuthor = (TextView) findViewById(R.id.corver_author);
		textBpm = (TextView) findViewById(R.id.corver_bpm);
		bpmGroup = findViewById(R.id.bpm_group);
		bpmGroup.setVisibility(bShowBPM ? View.VISIBLE : View.GONE);
		imageCorver.setImageResource(R.drawable.album_demo);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bEnableClick is checked at click time because setEnableClickable can change it
				// after this listener is set.
				if (bEnableClick && mMusic != null) {
					gotoAlbumActivity(mMusic);
				}
			}
		});
		setEnableClickable(bClick);
	}

	/**
	 * Off, the cover lets touches through to the list row it sits in.
	 */
	public void setEnableClickable(boolean bEnable) {
		bEnableClick = bEnable;
		setClickable(bEnable);
		int iTextVisibility = bEnable ? View.VISIBLE : View.GONE;
		textName.setVisibility(iTextVisibility);
		textAuthor.setVisibility(iTextVisibility);
	}

	public void setImageByMusicInfo(Music music) {
		if (music == null) {
			return;
		}
		// A list re-binds its rows often; the same mix keeps its picture instead of reloading.
		boolean bSame = mMusic != null && mMusic.getId() == music.getId() && mBmp != null;
		// The texts are set in both cases; only the picture is kept for the same mix. A mix whose
		// picture has not arrived yet (mBmp null) is loaded again.
		mMusic = music;
		textName.setText(music.getName());
		textAuthor.setText(music.getAuthor());
		textBpm.setText("" + music.getBpm());
		if (bSame) {
			return;
		}
		// showDefault raises iLoadSeq before loadImage reads it, so a load still running for the
		// previous mix is dropped on arrival.
		showDefault();
		loadImage(music);
	}

	/**
	 * Drops the picture and any picture still loading; the cover shows nothing until it is given a
	 * mix again.
	 */
	public void releaseResource() {
		iLoadSeq++;
		myHandler.removeMessages(MSG_IMAGE_LOADED);
		// The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
		imageCorver.setImageDrawable(null);
		recycleBmp();
		mMusic = null;
	}

	private void showDefault() {
		iLoadSeq++;
		// The default picture is set before the old bitmap is recycled, for the same reason as in
		// releaseResource.
		imageCorver.setImageResource(R.drawable.album_demo);
		recycleBmp();
	}

	private void recycleBmp() {
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
		}
		mBmp = null;
	}

	private void showBitmap(Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		Bitmap old = mBmp;
		mBmp = bmp;
		imageCorver.setImageBitmap(bmp);
		// The old bitmap is recycled only after the view shows the new one. The same bitmap given
		// twice is kept.
		if (old != null && old != bmp && !old.isRecycled()) {
			old.recycle();
		}
	}

	private void loadImage(Music music) {
		final String sUrl = music.getalbumUrl();
		// With no URL, the default picture stays.
		if (sUrl == null || sUrl.isEmpty()) {
			return;
		}
		final int iId = music.getId();
		// Taken on the main thread; the result is shown only if iLoadSeq still equals it.
		final int iSeq = iLoadSeq;
		// Before layout both sides are 0, and DEFAULT_IMAGE_SIZE is used.
		int iSize = Math.max(imageCorver.getWidth(), imageCorver.getHeight());
		final int iTargetSize = iSize > 0 ? iSize : DEFAULT_IMAGE_SIZE;
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = loadBitmap(sUrl, iId, iTargetSize);
				// A null bitmap is posted too; showBitmap ignores it.
				myHandler.sendMessage(myHandler.obtainMessage(MSG_IMAGE_LOADED, iSeq, 0, bmp));
			}
		});
	}

	/**
	 * Runs on a loader thread: the cached file, downloaded first if missing, decoded no larger than
	 * needed. Null when there is no picture to show.
	 */
	private static Bitmap loadBitmap(String sUrl, int iId, int iTargetSize) {
		BelsazoUtil util = BelsazoUtil.getInstance();
		String sPath = util.getCacheFilePath(sUrl, iId, BelsazoConstant.DOWNLOAD_FORMAT_PICTURE);
		if (sPath == null) {
			return null;
		}
		if (!util.isExistCacheFile(sUrl, iId, BelsazoConstant.DOWNLOAD_FORMAT_PICTURE)) {
			if (!download(sUrl, sPath)) {
				return null;
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			// Not a picture (e.g. an error page was saved): removed so the next showing fetches it
			// again.
			new File(sPath).delete();
			return null;
		}
		// This finds the largest power of two that keeps both sides at least iTargetSize. For a
		// 1000x800 picture and 256, the result is 2 (500x400); 4 would give 250x200.
		int iSample = 1;
		while (options.outWidth / (iSample * 2) >= iTargetSize
				&& options.outHeight / (iSample * 2) >= iTargetSize) {
			iSample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = iSample;
		return BitmapFactory.decodeFile(sPath, options);
	}

	/**
	 * Saves the picture at sUrl as sPath. It is written to a file of its own first and renamed when
	 * complete, so a cover loading the same mix at the same time never reads half a file.
	 */
	private static boolean download(String sUrl, String sPath) {
		MyConfig myconfig = MyConfig.getInstance();
		myconfig.checkNetwork();
		if (myconfig.getNetworkType() == 0) {
			return false;
		}
		File file = new File(sPath);
		// The thread id in the name keeps two loader threads fetching the same picture out of each
		// other's file.
		File tmp = new File(sPath + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection urlConn = null;
		boolean bDone = false;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			urlConn = (HttpURLConnection) new URL(sUrl).openConnection();
			urlConn.setConnectTimeout(TIMEOUT);
			urlConn.setReadTimeout(TIMEOUT);
			// Any other status leaves bDone false and saves nothing.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConn.getInputStream();
				FileOutputStream outputStream = new FileOutputStream(tmp);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				outputStream.close();
				inputStream.close();
				bDone = tmp.renameTo(file);
			}
		} catch (Exception e) {
			if (myconfig.isLogOut()) {
				Log.d(myconfig.getTag(), "MusicCorver download failed: " + sUrl + " " + e);
			}
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			// This removes a partial file left by a failure or a failed rename; after a good
			// rename, tmp no longer exists.
			if (tmp.exists()) {
				tmp.delete();
			}
		}
		return bDone;
	}

	private void gotoAlbumActivity(Music info) {
		Intent intent = new Intent(getContext(), AlbumActivity.class);
		Bundle bundle = new Bundle();
		// Music is passed serialized under the key "musicinfo".
		bundle.putSerializable("musicinfo", info);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}
}
