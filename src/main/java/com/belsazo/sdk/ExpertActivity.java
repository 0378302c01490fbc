/*
 * Home recording screen that shows the latest run log next to a map of its trail. On every resume
 * it loads the last log from the database and draws the trail from a local JSON file named by
 * person id and start time. If that file is missing, it starts a download and centres the map on
 * the last location fix, and when the download ends the file is checked again and drawn. Clicks
 * open the run screen or the log detail, or recentre the map; on an emulator no map is created and
 * every map step is skipped.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belsazo.sdk.base.AMapManager;
import com.belsazo.sdk.base.MapManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.base.TrailManager;
import com.belsazo.sdk.task.DownloadThread;
import com.belsazo.sdk.view.InfoBar;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ExpertActivity: Record Main 
 *
 */


public class ExpertActivity extends BaseActivity {

	/**
	 * Created only on a real device; each lifecycle callback forwards to it, and location runs
	 * only between onResume and onPause.
	 */
	private MapManager			mapManager;		
	
	private TextView			textRunTime, textDistance, textSpeed, textCalorie,
								textBpm, textDistanceTip, textStartTime;
	private InfoBar				mInfoBar;	
	
	private Music 				mMusicInfo;	
	
	private RunLogInfo			mRunLog;	
		
	/**
	 * Local trail path, e.g. the trail folder + "42_" + start time + ".json" for person id 42.
	 */
	private String				mTrailFillename;
	
	private boolean 			bEmulate;
	
	private DownloadThread		mDownloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		this.setPageName("ExpertActivity");
						
		init(savedInstanceState);
	}
	
	
	@Override
	protected void onPause() {
		
		super.onPause();		
		if (mapManager != null) {
			if (mapManager != null) {
				mapManager.onPause();
			}
			if (mapManager.getAMapManager() != null) {
				mapManager.getAMapManager().stopLocate();
			}
		}
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapManager != null) {
			mapManager.onSaveInstanceState(outState);
		}		
	}


	@Override
	protected void onDestroy() {		
		super.onDestroy();
		if (mapManager != null) {
			mapManager.onDestroy();		
		}
	}

	private void initViews(Bundle savedInstanceState) {		
		textRunTime 	= (TextView) findViewById(R.id.record_time);
		textDistance	= (TextView) findViewById(R.id.record_distance);
		textSpeed		= (TextView) findViewById(R.id.record_speed);
		textBpm			= (TextView) findViewById(R.id.record_bpm);
		textCalorie		= (TextView) findViewById(R.id.record_calorie);
		textDistanceTip = (TextView) findViewById(R.id.record_distance_tip);
		mInfoBar		= (InfoBar) findViewById(R.id.infobar);		
		textStartTime	= (TextView) findViewById(R.id.run_starttime);
		
		bEmulate = util.isEmulator(this);
		
		// The null check keeps an existing manager rather than building a second one.
		if (bEmulate == false && mapManager == null) { 
			mapManager = new MapManager(this, findViewById(R.id.map), true);	
		}
		
		if (mapManager != null) {
			mapManager.onCreate(savedInstanceState);
		}
		
	}	
	
	private void getLogData() {
		if (myconfig.getDatabase() == null) {
			return;
		}
		
		// Without a stored log an empty RunLogInfo is used, so refresh still fills the fields.
		mRunLog = myconfig.getDatabase().getLastRunLog();
		
		if (mRunLog == null) {
			mRunLog = new RunLogInfo();
		}
		
		mTrailFillename = myconfig.getTrailPath() + myconfig.getPersonInfo().getId() + "_" + mRunLog.getStartTime() + ".json";
	}
	
	private void downloadTrail() {
		// Mode 2 logs and logs without a remote trail path get no download.
		if (mRunLog == null || mRunLog.getMode() == 2) {			
			return ;
		}
		
		String sTrail = mRunLog.getTrail();
		
		if (sTrail == null || sTrail.isEmpty()) {			
			return ;
		}
		
		this.downloadFile(sTrail, mTrailFillename);
	}
	
	private void refreshLastLog() {
		getLogData();
		
		// A trail already on disk is drawn straight away; otherwise a download starts and the map
		// shows the last fix meanwhile, and processDownloadFinish draws the trail later.
		if (checkTrail()) {
			setTrailData();
		}
		else {
			downloadTrail();			
			relocateLastPos();
		}
		refresh();
	}
	
	private void init(Bundle savedInstanceState) {
		initViews(savedInstanceState);		
	}
	
	private boolean checkTrail() {
		boolean ret = false;
		
		if (mTrailFillename == null || mTrailFillename.isEmpty()) {			
			return false;
		}
		
		File trailFile = new File(mTrailFillename);
		if (trailFile.exists() == true) {
			ret = true;
		}
		
		return ret;
	}
	
	public void downloadFile(String sRemoteFile, String sLocalFile) {
		if (sRemoteFile == null || sRemoteFile.isEmpty()) {			
			return ;
		}
		
		mDownloadTask = new DownloadThread(getWeakHandler(), 0);
		mDownloadTask.setDownloadParam(sRemoteFile, sLocalFile);
		
		// When prepare() refuses, the thread is not started and the info bar shows the
		// reach_max_download text instead.
		if (mDownloadTask.prepare() == false) {
			mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
		}
		else {
			mDownloadTask.start();
		}
	}
	
	
	private void relocateLastPos() {
		if (bEmulate || mapManager == null) {
			return ;
		}
		
		AMapManager amapManager = mapManager.getAMapManager(); 
		if (amapManager == null || amapManager.getLastLocationInfo() == null) {
			return ;
		}
		
		AMapLocation aLocation = amapManager.getLastLocationInfo();
		LatLng pos = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		mapManager.forceShowLocationPoint(pos);
	}
	
	private void setTrailData() {
		if (bEmulate || mapManager == null) {
			return ;
		}
		// The map is cleared first so trails do not pile up across resumes.
		mapManager.clear();
		TrailManager manager = new TrailManager();
		
		manager.setFilename(mTrailFillename);
		manager.recoveryAllFromFile();
		mapManager.addTrailToMap(manager.getList(), true, true, 2);
		
		// The points have already been passed to the map, so the manager's list is cleared
		// afterwards.
		manager.clear();
		relocateLastPos();
	}
	
	private void refreshStartTime() {
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm", Locale.getDefault());   
		long time = mRunLog.getStartTime();
		// A zero start time falls back to the current time so a date is still shown.
		if (time == 0) {
			time = Calendar.getInstance().getTimeInMillis();
		}		
		Date curDate = new Date(time);
		String sTime = formatter.format(curDate);
		
		SpannableString ss = new SpannableString(sTime);    

		// With a four-digit year the pattern puts the space at index 10, so the date part gets one
		// span and the time part the other; without a space the text is not set.
		int iLen = sTime.indexOf((int)' ');
		
		if (iLen >= 0) { 
		
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_black_grey)), 0, iLen, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.belsazo_color_black_grey)), iLen, ss.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);             
			
			textStartTime.setText(ss);
		}	
		
		
	}
	
	private void refresh() {
		if (mRunLog == null) {
			return ;
		}
		
		// Run time is kept in milliseconds; e.g. 125000 becomes 125 seconds, used both for the
		// time text and for the speed computed from distance.
		long lRunTime = mRunLog.getRunTime() / 1000;
		int iDistance = mRunLog.getDistance();
		int iBpm = mRunLog.getBpm();
		
		refreshStartTime();
		
		textCalorie.setText(mRunLog.getCalorie() + "");			
		textRunTime.setText(util.formatTimeColonStyle(lRunTime));
		textDistance.setText(util.formatDistance(iDistance));
		textBpm.setText(iBpm + "");
		textSpeed.setText(util.formatSpeed(iDistance, lRunTime));		
		textDistanceTip.setText("(" + getResources().getString(R.string.record_distance) + ")");
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish directly; util.checkExit handles it and the dialog it returns is
		// kept.
		mSweetAlertDialog = util.checkExit(mSweetAlertDialog, this);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (mapManager != null) {			
			mapManager.onResume();			
			if (mapManager.getAMapManager() != null) {
				mapManager.getAMapManager().startLocate();
			}
		}
		
		// Runs on every resume, so the latest stored log is shown each time the screen comes back.
		refreshLastLog();
	}
	
	private void gotoRunMain() {
		if (myconfig.getPlayer() != null) {
			myconfig.getPlayer().stopMusic();
		}
		Intent intent = new Intent(this, RunMainActivity.class);
		Bundle bundle = new Bundle();
		
		// No music is passed when the expert no-music option is set or there is no database;
		// RunMainActivity also gets the metronome flag and fromexpert=true.
		if (myconfig.getUserConfig().getExpertNoMusic() || myconfig.getDatabase() == null) {
			mMusicInfo = null;
		}
		else {
			mMusicInfo = myconfig.getDatabase().getMusicById(myconfig.getUserConfig().getExpertMusic());
		}
		
		bundle.putSerializable("musicinfo", mMusicInfo);
		bundle.putBoolean("metronome", myconfig.getUserConfig().getUseMetronome());
		bundle.putBoolean("fromexpert", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void gotoRunLogDetail() {
		// Needs a log with a positive start time; mode 1 opens RunLogDetailActivity and any other
		// mode opens RunLogDetailIndoor.
		if (mRunLog == null || mRunLog.getStartTime() <= 0) {			
			return ;
		}
		
		Intent intent;
		if (mRunLog.getMode() == 1) {
			intent = new Intent(this, RunLogDetailActivity.class);
		}
		else {
			intent = new Intent(this, RunLogDetailIndoor.class);
		}
		
		Bundle bundle = new Bundle();
		bundle.putLong("startTime", mRunLog.getStartTime());
		bundle.putInt("uid", mRunLog.getUid());
		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void myClickHandler(View v) {
		
		switch (v.getId()) {
		case R.id.info_group:
			gotoRunLogDetail();
			break;
		case R.id.expert_go:
			gotoRunMain();
			break;
		case R.id.btn_locate:			
			// Recentres only when a last location fix exists; otherwise the click does nothing.
			if (mapManager != null && mapManager.getAMapManager() != null && mapManager.getAMapManager().getLastLocationInfo() != null) {
				AMapLocation aLocation = mapManager.getAMapManager().getLastLocationInfo();
				LatLng pos = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				mapManager.relocatePosition(pos);
			}
			break;
		}
	}
	
	@Override
	protected void processDownloadFinish(Message message) {
		super.processDownloadFinish(message);
		// File existence is checked again instead of reading the message, and the trail is drawn
		// only if it is now on disk.
		if (checkTrail()) {
			setTrailData();
		}
	}

	
}
