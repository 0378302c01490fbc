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
		refresh();
		super.onResume();
	}

	private String getPicturePath() {
		return BelsazoConstant.PATH_DOWN_PICTURE;
	}

	private String getPhotoPath() {
		return BelsazoConstant.PATH_RUN_PHOTO;
	}

	private String getVoicePath() {
		return BelsazoConstant.PATH_RUN_VOICE;
	}

	private void refresh() {
		itemMusicLogo.setSummary(formatSize(getFolderSize(new File(getPicturePath()))));
		itemMusic.setSummary(formatSize(getFolderSize(new File(myconfig.getMusicPath()))));
		itemTrail.setSummary(formatSize(getFolderSize(new File(myconfig.getTrailPath()))));
		itemPhoto.setSummary(formatSize(getFolderSize(new File(getPhotoPath()))));
		itemVoice.setSummary(formatSize(getFolderSize(new File(getVoicePath()))));
	}

	private String formatSize(long lSize) {
		return Formatter.formatFileSize(this, lSize);
	}

	/**
	 * Total size of the files under the folder; 0 when it does not exist.
	 */
	private long getFolderSize(File folder) {
		long lSize = 0;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					lSize += getFolderSize(f);
				} else {
					lSize += f.length();
				}
			}
		}
		return lSize;
	}

	/**
	 * Deletes the files under the folder, except the names in keep; the folder itself stays.
	 */
	private void deleteFolderFiles(File folder, Set<String> keep) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (keep != null && keep.contains(f.getName())) {
					continue;
				}
				if (f.isDirectory()) {
					deleteFolderFiles(f, null);
				}
				f.delete();
			}
		}
	}

	/**
	 * Downloaded music: the files go and the database stops listing them as downloaded.
	 * Downloads still running (".down" files) are left alone.
	 */
	private void deleteMusic() {
		File[] files = new File(myconfig.getMusicPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.getName().endsWith(".down")) {
					f.delete();
				}
			}
		}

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
	private void deleteTrail() {
		Set<String> keep = new HashSet<String>();
		if (myconfig.getDatabase() != null) {
			List<RunLogInfo> list = myconfig.getDatabase().getAllNotSynicRunLogs();
			if (list != null) {
				for (RunLogInfo log : list) {
					keep.add(log.getUid() + "_" + log.getStartTime() + ".json");
				}
			}
		}

		File[] files = new File(myconfig.getTrailPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith("0_")) {
					keep.add(f.getName());
				}
			}
		}
		deleteFolderFiles(new File(myconfig.getTrailPath()), keep);
	}

	private void processDelete(int id) {
		switch (id) {
			case R.id.delete_music_logo:
				deleteFolderFiles(new File(getPicturePath()), null);
				break;
			case R.id.delete_music:
				deleteMusic();
				break;
			case R.id.delete_trail:
				deleteTrail();
				break;
			case R.id.delete_photo:
				deleteFolderFiles(new File(getPhotoPath()), null);
				break;
			case R.id.delete_voice:
				deleteFolderFiles(new File(getVoicePath()), null);
				break;
			case R.id.delete_all:
				deleteFolderFiles(new File(getPicturePath()), null);
				deleteMusic();
				deleteTrail();
				deleteFolderFiles(new File(getPhotoPath()), null);
				deleteFolderFiles(new File(getVoicePath()), null);
				break;
			default:
				break;
		}
		refresh();
	}

	private final SweetAlertDialog.OnSweetClickListener mDialogDeleteListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			processDelete(mDeleteId);
		}
	};

	/**
	 * The dialog asks with the tapped item's own text, e.g. "Delete downloaded music".
	 */
	private void queryDelete(int id, int textId) {
		mDeleteId = id;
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
