package com.belsazo.sdk;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.view.SettingItem;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows how much room each kind of stored file takes (album pictures, downloaded music, run
 * trails, run photos, voice records) and deletes one kind, or all, after the user confirms.
 */
public class SettingCacheManagerActivity extends BaseActivity {

	private SettingItem itemMusicLogo;
	private SettingItem itemMusic;
	private SettingItem itemTrail;
	private SettingItem itemPhoto;
	private SettingItem itemVoice;

	/**
	 * Id of the item whose deletion waits for the user's confirmation.
	 */
	private int mDeleteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_manager);
		setPageName("SettingCacheManagerActivity");

		init();
	}

	private void initViews() {
		itemMusicLogo = (SettingItem) findViewById(R.id.delete_music_logo);
		itemMusic = (SettingItem) findViewById(R.id.delete_music);
		itemTrail = (SettingItem) findViewById(R.id.delete_trail);
		itemPhoto = (SettingItem) findViewById(R.id.delete_photo);
		itemVoice = (SettingItem) findViewById(R.id.delete_voice);
	}

	private void init() {
		initViews();
	}

	@Override
	protected void onResume() {
		// Sizes are counted again each time the screen comes back, since downloads and runs made
		// elsewhere change them.
		refresh();
		super.onResume();
	}

	/**
	 * Album pictures: the small and big pictures of the mixes, "<id>_small.<ext>" and
	 * "<id>_big.<ext>" in the data folder (BelsazoUtil.getCacheFilePath).
	 */
	private static final FilenameFilter PICTURE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// Matches e.g. "12_small.jpg" and "12_big.gif". Run photos ("<uid>_<startTime>.jpg")
			// have no small/big part, so the two filters on the same folder never take the same
			// file.
			return name.matches("\\d+_(small|big)\\..*");
		}
	};

	/**
	 * Run photos: the pictures of run logs made or fetched for sharing, "<uid>_<startTime>.jpg" in
	 * the data folder (RunLogDetailActivity, RunLogDetailIndoor).
	 */
	private static final FilenameFilter PHOTO_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// Both sides must be digits, so "12_small.jpg", "<uid>_photo.jpg" and "splash_bg.jpg"
			// in the same folder are neither counted nor deleted.
			return name.matches("\\d+_\\d+\\.jpg");
		}
	};

	/**
	 * Downloaded music; downloads still running (".down" files) are left alone.
	 */
	private static final FilenameFilter MUSIC_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return !name.endsWith(".down");
		}
	};

	private File getDataFolder() {
		return new File(myconfig.getDataPath());
	}

	private File getVoiceFolder() {
		return new File(BelsazoConstant.PATH_RUN_VOICE);
	}

	private void refresh() {
		itemMusicLogo.setSummary(formatSize(getFilesSize(getDataFolder(), PICTURE_FILTER)));
		itemMusic.setSummary(formatSize(getFilesSize(new File(myconfig.getMusicPath()), MUSIC_FILTER)));
		// The filter is built afresh here, so the size leaves out the trails that a delete would
		// keep.
		itemTrail.setSummary(formatSize(getFilesSize(new File(myconfig.getTrailPath()), getTrailFilter())));
		itemPhoto.setSummary(formatSize(getFilesSize(getDataFolder(), PHOTO_FILTER)));
		// A null filter takes everything in the voice folder.
		itemVoice.setSummary(formatSize(getFilesSize(getVoiceFolder(), null)));
	}

	private String formatSize(long lSize) {
		return Formatter.formatFileSize(this, lSize);
	}

	/**
	 * Total size of the files in the folder that the filter takes (all with a null filter),
	 * sub-folders included; 0 when the folder does not exist.
	 */
	private long getFilesSize(File folder, FilenameFilter filter) {
		long lSize = 0;
		// listFiles gives null when the folder is missing or is not a directory, so the size is
		// then 0.
		File[] files = filter != null ? folder.listFiles(filter) : folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// The filter applies only at the top level; a sub-folder is counted whole.
					lSize += getFilesSize(f, null);
				} else {
					lSize += f.length();
				}
			}
		}
		return lSize;
	}

	/**
	 * Deletes the files in the folder that the filter takes (all with a null filter); the folder
	 * itself stays.
	 */
	private void deleteFiles(File folder, FilenameFilter filter) {
		File[] files = filter != null ? folder.listFiles(filter) : folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// A sub-folder is emptied first, because File.delete does nothing to a
					// directory that still has files.
					deleteFiles(f, null);
				}
				// A failed delete is not reported; the refresh afterwards shows whatever is left.
				f.delete();
			}
		}
	}

	/**
	 * Downloaded music: the files go and the database stops listing them as downloaded.
	 */
	private void deleteMusic() {
		deleteFiles(new File(myconfig.getMusicPath()), MUSIC_FILTER);

		// The database rows are updated after the files are gone, so the screens no longer offer
		// them as downloaded.
		if (myconfig.getDatabase() != null) {
			List<Music> list = myconfig.getDatabase().getDownloadedMusics(null);
			if (list != null) {
				for (Music music : list) {
					myconfig.getDatabase().deleteMusicInLocale(music);
				}
			}
		}
	}

	/**
	 * Trails of runs not yet uploaded exist only here, so they are kept: those of the current
	 * user's unsynchronized logs and those saved before login ("0_" files).
	 */
	private FilenameFilter getTrailFilter() {
		// The set is read at each call, so it holds the logs that are unsynchronized right now.
		final Set<String> keep = new HashSet<String>();
		if (myconfig.getDatabase() != null) {
			List<RunLogInfo> list = myconfig.getDatabase().getAllNotSynicRunLogs();
			if (list != null) {
				for (RunLogInfo log : list) {
					keep.add(log.getUid() + "_" + log.getStartTime() + ".json");
				}
			}
		}
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Accepting a name means it may be counted and deleted. The kept files are the
				// ones this returns false for.
				return !name.startsWith("0_") && !keep.contains(name);
			}
		};
	}

	private void processDelete(int id) {
		switch (id) {
			case R.id.delete_music_logo:
				deleteFiles(getDataFolder(), PICTURE_FILTER);
				break;
			case R.id.delete_music:
				deleteMusic();
				break;
			case R.id.delete_trail:
				deleteFiles(new File(myconfig.getTrailPath()), getTrailFilter());
				break;
			case R.id.delete_photo:
				deleteFiles(getDataFolder(), PHOTO_FILTER);
				break;
			case R.id.delete_voice:
				deleteFiles(getVoiceFolder(), null);
				break;
			// Each kind is deleted with its own filter, so "all" keeps exactly what the single
			// deletes keep, including the unuploaded trails.
			case R.id.delete_all:
				deleteFiles(getDataFolder(), PICTURE_FILTER);
				deleteMusic();
				deleteFiles(new File(myconfig.getTrailPath()), getTrailFilter());
				deleteFiles(getDataFolder(), PHOTO_FILTER);
				deleteFiles(getVoiceFolder(), null);
				break;
			default:
				break;
		}
		// Runs after every delete, so the summaries show the new sizes.
		refresh();
	}

	private final SweetAlertDialog.OnSweetClickListener mDialogDeleteListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			// mDeleteId holds the id of the last queryDelete; this shared listener gets no id of
			// its own.
			processDelete(mDeleteId);
		}
	};

	/**
	 * The dialog asks with the tapped item's own text, e.g. "Delete downloaded music".
	 */
	private void queryDelete(int id, int textId) {
		// Kept for mDialogDeleteListener, which runs later and only when the user confirms.
		mDeleteId = id;
		// The dialog shown before in mSweetAlertDialog is closed, so only one question shows at a
		// time.
		mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.dialog_default_title,
				textId, R.string.ok, R.string.cancel, mDialogDeleteListener,
				util.mSweetDialogCancelListener, null);
	}

	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.delete_music_logo:
				queryDelete(v.getId(), R.string.delete_music_logo);
				break;
			case R.id.delete_music:
				queryDelete(v.getId(), R.string.delete_music);
				break;
			case R.id.delete_trail:
				queryDelete(v.getId(), R.string.delete_trail);
				break;
			case R.id.delete_photo:
				queryDelete(v.getId(), R.string.delete_photo);
				break;
			case R.id.delete_voice:
				queryDelete(v.getId(), R.string.delete_voice);
				break;
			case R.id.delete_all:
				queryDelete(v.getId(), R.string.delete_all);
				break;
			default:
				break;
		}
	}
}
