/*
 * Keeps a set of on/off flags in memory and persists them in the "config_guider" SharedPreferences
 * file. The constructor loads them, and getters and setters work only on the fields. saveGuider
 * must be called to write changes back. getInstance returns one shared instance built from the
 * application context.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsazo.sdk.BelsazoApplication;

import java.io.Serializable;

public class GuiderManager implements Serializable {

	private static final long serialVersionUID = 1L;
	private static GuiderManager instance = null;
	/**
	 * With a null context, loadGuider and saveGuider return at once, so every flag keeps the
	 * boolean field default of false.
	 */
	private Context mContext = null;

	private boolean bSceneSlide;
	private boolean bBpmSearch;
	private boolean bDownload;
	private boolean bMusicOperate;
	private boolean bPersonInfoSetting;
	private boolean bModeSwitch;
	private boolean bMetronomeSwitch;
	private boolean bDownloadThenRun;

	public GuiderManager(Context context) {
		mContext = context;
		loadGuider();
	}

	public static GuiderManager getInstance() {
		// Created on the first call. The public constructor can still make other instances, each
		// with its own copy of the flags.
		if (instance == null) {
			instance = new GuiderManager(BelsazoApplication.getContext());
		}
		return instance;
	}

	public void loadGuider() {
		if (mContext == null) {
			return;
		}

		SharedPreferences sharedPref = mContext.getSharedPreferences("config_guider", Context.MODE_PRIVATE);

		// A key that was never saved reads as true, so on first use every flag starts as true.
		bSceneSlide = sharedPref.getBoolean("sceneSlide", true);
		bBpmSearch = sharedPref.getBoolean("bpmSearch", true);
		bDownload = sharedPref.getBoolean("download", true);
		bMusicOperate = sharedPref.getBoolean("musicOperate", true);
		bPersonInfoSetting = sharedPref.getBoolean("personInfoSetting", true);
		bModeSwitch = sharedPref.getBoolean("modeSwitch", true);
		bMetronomeSwitch = sharedPref.getBoolean("metronomeSwitch", true);
		// bDownloadThenRun is stored under "download_the_run", and saveGuider writes the same key.
		bDownloadThenRun = sharedPref.getBoolean("download_the_run", true);
	}

	public void saveGuider() {
		if (mContext == null) {
			return;
		}

		SharedPreferences sharedPref = mContext.getSharedPreferences("config_guider", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("sceneSlide", bSceneSlide);
		editor.putBoolean("bpmSearch", bBpmSearch);
		editor.putBoolean("download", bDownload);
		editor.putBoolean("musicOperate", bMusicOperate);
		editor.putBoolean("personInfoSetting", bPersonInfoSetting);
		editor.putBoolean("modeSwitch", bModeSwitch);
		editor.putBoolean("metronomeSwitch", bMetronomeSwitch);
		editor.putBoolean("download_the_run", bDownloadThenRun);

		// commit writes the values before returning.
		editor.commit();
	}

	public boolean getSceneSlide() {
		return bSceneSlide;
	}

	/**
	 * Setters change only memory; a value is lost unless saveGuider runs afterwards.
	 */
	public void setSceneSlide(boolean value) {
		bSceneSlide = value;
	}

	public boolean getBpmSearch() {
		return bBpmSearch;
	}

	public void setBpmSearch(boolean value) {
		bBpmSearch = value;
	}

	public boolean getDownload() {
		return bDownload;
	}

	public void setDownload(boolean value) {
		bDownload = value;
	}

	public boolean getMusicOperate() {
		return bMusicOperate;
	}

	public void setMusicOperate(boolean value) {
		bMusicOperate = value;
	}

	public boolean getPersonInfoSetting() {
		return bPersonInfoSetting;
	}

	public void setPersonInfoSetting(boolean value) {
		bPersonInfoSetting = value;
	}

	public boolean getModeSwitch() {
		return bModeSwitch;
	}

	public void setModeSwitch(boolean value) {
		bModeSwitch = value;
	}

	public boolean getMetronomeSwitch() {
		return bMetronomeSwitch;
	}

	public void setMetronomeSwitch(boolean value) {
		bMetronomeSwitch = value;
	}

	public boolean getDownloadTheRun() {
		return bDownloadThenRun;
	}

	public void setDownloadTheRun(boolean value) {
		bDownloadThenRun = value;
	}
}
