/*
 * A timed run driven by handler messages, with iRunState (count-down, running, paused, finished)
 * deciding what each callback may do. onCreate builds the managers, then MSG_ANIMATION_TIMER ticks
 * the count-down until startRun switches to MSG_PROGRESS_UPDATE ticks, which add up running time,
 * feed the step rate and refresh the figures. Meanwhile the accelerometer listener feeds the
 * pedometer and the location listener feeds the trail, and getDistance picks between them.
 * finishRun freezes every figure in endRun, the score dialog's buttons lead to saveRunLog, and
 * onDestroy releases everything, deleting the trail file unless the run was saved.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belsazo.sdk.base.AMapManager;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BpmManager;
import com.belsazo.sdk.base.GaiaManager;
import com.belsazo.sdk.base.MapManager;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.PedometerCheck;
import com.belsazo.sdk.base.PersonInfo;
import com.belsazo.sdk.base.RecorderVoiceManager;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.base.TrailInfo;
import com.belsazo.sdk.base.TrailManager;
import com.belsazo.sdk.base.UserConfig;
import com.belsazo.sdk.base.VoiceManager;
import com.belsazo.sdk.base.WeakActivityHandler;
import com.belsazo.sdk.controller.MusicPlayer;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.RunLogUploadThread;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.RunScoreDialog;
import com.belsazo.sdk.view.Slide;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

/**
 * RunMainActivity: the run screen.
 *
 * Started with the extras "musicinfo" (a Music, or none: run without music) and "metronome" (the
 * metronome plays instead of music). A count-down of BelsazoConstant.RUN_COUNT_DOWN_TIMER seconds
 * starts the run. While running, the accelerometer feeds the step counter (PedometerCheck), whose
 * steps go to the BpmManager once a second; GPS positions (outdoor mode) go to the TrailManager,
 * which writes the trail file. Sliding the Slide pauses the run; the pause panel continues or
 * finishes it. Finishing shows the RunScoreDialog, asks the server for the mark of the run, and
 * saves the run log (database, last run log, run totals, upload) when the user picks save.
 * The Bolt headset saved by PairBluetoothActivity is connected (base.GaiaManager) while the run
 * lasts: it shows the custom text or emoji, and its speak button plays the run so far.
 */
public class RunMainActivity extends BaseActivity {

	/**
	 * Request type of the mark query; processRequest ignores any reply whose arg1 differs.
	 */
	private static final int REQUEST_MARK = 1;

	/**
	 * Runs only move forward through these states: count-down to running, running and paused back
	 * and forth, then finished; no code returns from finished.
	 */
	private static final int RUN_STATE_COUNT_DOWN	= 0;
	private static final int RUN_STATE_RUNNING		= 1;
	private static final int RUN_STATE_PAUSED		= 2;
	private static final int RUN_STATE_FINISHED		= 3;

	// a run shorter than this shows as 0.00 km and is not saved
	private static final int MIN_RUN_DISTANCE = 10;

	// voice prompt periods by UserConfig's siri indexes, in the order SettingSiriActivity shows them
	private static final int[] SIRI_TIME_MINUTES = { 0, 1, 5, 10, 15 };
	/**
	 * getPeriod turns an out-of-range index into 0, and a period of 0 turns that kind of prompt
	 * off.
	 */
	private static final int[] SIRI_DISTANCE_METERS = { 0, 250, 500, 1000 };

	private TextView			textRunTime, textDistance, textSpeed, textSteps, textBpm, textCalorie,
								textCountDown;
	private InfoBar				mInfoBar;
	private Slide				mSlide;
	private View				mPauseGroup;
	private CheckBox			mPlayCheck;

	private MapManager			mapManager;
	private AMapManager			amapManager;
	private BpmManager			bpmManager;
	private TrailManager		trailManager;
	private PedometerCheck		pedometer;
	private VoiceManager		voiceManager;
	private SensorManager		sensorManager;
	private RunScoreDialog		mRunScoreDialog;
	/**
	 * Created in initRun only when a stored headset address has the expected length, so every use
	 * checks for null.
	 */
	private GaiaManager			gaiaManager;		// the Bolt headset PairBluetoothActivity saved, or none

	private Music				mMusicInfo;
	private boolean				bMetronome;
	/**
	 * Fixed for the whole run in initRun; it decides the map, the location updates, the trail
	 * distance and the saved sport mode.
	 */
	private boolean				bLocate;			// outdoor run with location: GPS trail and map
	private boolean				bSiri;

	private int					iRunState;
	private int					iCountDown;
	/**
	 * Only changes while the smart pause setting is on; while true, isSporting is false and
	 * running time stops growing.
	 */
	private boolean				bSmartPaused;		// smart pause: no steps for a while
	/**
	 * The first position moves the map to the runner; later ones only show the point.
	 */
	private boolean				bPositionShown;
	/**
	 * Set by saveRunLog before finish, so releaseResource keeps the trail file of a saved run.
	 */
	private boolean				bSaved;

	private double				dWeight;			// kg, for the calorie

	private long				lStartTime;
	/**
	 * Lets getTime count on from the start without following later changes of the wall clock.
	 */
	private long				lStartElapsed;		// SystemClock.elapsedRealtime() at lStartTime
	private long				lEndTime;
	private long				lRunTime;			// ms of running, pauses left out
	/**
	 * Moved on every tick, even while paused, so the tick after a pause adds only the last second
	 * to lRunTime.
	 */
	private long				lLastTick;
	/**
	 * Running time in ms at which the next time prompt plays; checkVoicePrompt moves it on by one
	 * period each time.
	 */
	private long				lNextTimePrompt;
	private int					iNextDistancePrompt;

	// the finished run
	private int					iDistance, iSteps, iBpm, iBpmMatch, iLocationType, iScore;
	/**
	 * kcal of the finished run, from getCalorie.
	 */
	private long				lCalorie;
	/**
	 * Start is the first usable GPS position, end the last used trail point; both stay 0 without
	 * usable positions.
	 */
	private double				dStartLat, dStartLng, dEndLat, dEndLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_main);
		this.setPageName("RunMainActivity");

		// The order below matters: initViews reads bLocate and the metronome rate that initRun
		// sets, and startCountDown writes to textCountDown, which initViews finds.
		Intent intent = getIntent();
		mMusicInfo = (Music) intent.getSerializableExtra("musicinfo");
		bMetronome = intent.getBooleanExtra("metronome", false);

		initRun();
		initViews(savedInstanceState);
		startCountDown();
	}

	/**
	 * The map view follows the activity's lifecycle, so each of these callbacks is passed on to
	 * the map manager when there is one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mapManager != null) {
			mapManager.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapManager != null) {
			mapManager.onResume();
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
		releaseResource();
	}

	@Override
	public void onBackPressed() {
		// During the count-down back simply leaves; while running or paused it asks first, and OK
		// goes through finishRun. Once finished, back does nothing and the score dialog decides.
		switch (iRunState) {
		case RUN_STATE_COUNT_DOWN:
			super.onBackPressed();
			break;
		case RUN_STATE_RUNNING:
		case RUN_STATE_PAUSED:
			mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.warning,
					R.string.run_save_tip, R.string.ok, R.string.cancel, mDialogFinishRunListener,
					util.mSweetDialogCancelListener, null);
			break;
		}
	}

	private void initRun() {
		UserConfig userConfig = myconfig.getUserConfig();
		PersonInfo person = myconfig.getPersonInfo();

		// Outdoor mode alone is not enough: the location switch must be on too.
		bLocate = userConfig.getModeOutDoor() && userConfig.getLocation();
		bSiri = userConfig.getEnableSiri();

		// height and weight are in inch/pound for the English unit type
		boolean bEnglishUnit = person.getType() == BelsazoConstant.UNIT_TYPE_ENGLISH;
		// Converts inches to centimetres and pounds to kilograms, so the managers and getCalorie
		// always work in metric; for example 154 lb becomes about 69.9 kg.
		double dHeight = bEnglishUnit ? person.getHeight() * 2.54 : person.getHeight();
		dWeight = bEnglishUnit ? person.getWeight() * 0.45359240 : person.getWeight();

		bpmManager = new BpmManager();
		bpmManager.setHeight((int) dHeight);
		bpmManager.setGender(person.getGender() == BelsazoConstant.GENDER_FEMALE);

		trailManager = new TrailManager();
		pedometer = new PedometerCheck();

		// The voice manager also plays the metronome, so it is needed even when voice prompts are
		// off.
		voiceManager = new RecorderVoiceManager(this);
		voiceManager.setToneType(userConfig.getSiriToneType());
		voiceManager.setMetronomeDpm(userConfig.getUserDpm());

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// the saved headset shows the custom text or emoji; its speak button tells the run so far
		SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
		String sBtAddress = preferences.getString("bt_address", "");
		// Only an address of exactly 17 characters starts a headset; the empty default never does.
		if (sBtAddress.length() == 17) {
			gaiaManager = new GaiaManager(sBtAddress, new GaiaHandler(this));
			gaiaManager.setCustomTextOrEmoji(preferences.getString("bt_custom_text", ""),
					preferences.getInt("bt_custom_emoji", -1));
			gaiaManager.setLedDisplayMode(preferences.getBoolean("led_mode", false));
			gaiaManager.setOnSpeakListener(new GaiaManager.OnSpeakListener() {
				@Override
				public void OnSpeak() {
					// Uses the same distance and running time the screen shows at that moment.
					voiceManager.playRunDistanceAndTime(getDistance(), lRunTime);
				}
			});
		}
	}

	private void initViews(Bundle savedInstanceState) {
		textRunTime		= (TextView) findViewById(R.id.run_time);
		textDistance	= (TextView) findViewById(R.id.run_distance);
		textSpeed		= (TextView) findViewById(R.id.run_speed);
		textSteps		= (TextView) findViewById(R.id.run_steps);
		textBpm			= (TextView) findViewById(R.id.run_bpm);
		textCalorie		= (TextView) findViewById(R.id.run_calorie);
		textCountDown	= (TextView) findViewById(R.id.count_down_text);
		mInfoBar		= (InfoBar) findViewById(R.id.infobar);
		mPauseGroup		= findViewById(R.id.slide_to_pause_dialog);
		mSlide			= (Slide) findViewById(R.id.slide);

		mSlide.setOnSlideListener(new Slide.OnSlideListener() {
			@Override
			public void onSlide() {
				pauseRun();
			}
		});
		mSlide.setVisibility(View.GONE);
		mPauseGroup.setVisibility(View.GONE);

		// music or metronome panel
		ViewGroup panel = (ViewGroup) findViewById(R.id.ll);
		// Only the music and metronome layouts hold the run_play check, so mPlayCheck stays null
		// for a run without sound and startRun then plays nothing.
		if (bMetronome) {
			LayoutInflater.from(this).inflate(R.layout.run_main_metronome, panel, true);
			((TextView) findViewById(R.id.bpm)).setText("" + voiceManager.getMetronomeDpm());
			mPlayCheck = (CheckBox) findViewById(R.id.run_play);
		} else if (mMusicInfo != null) {
			LayoutInflater.from(this).inflate(R.layout.run_main_music, panel, true);
			((TextView) findViewById(R.id.run_album)).setText(mMusicInfo.getName());
			mPlayCheck = (CheckBox) findViewById(R.id.run_play);
		} else {
			panel.setVisibility(View.GONE);
		}

		View map = findViewById(R.id.map);
		// On an emulator no map is made, but location still starts, so the trail is recorded
		// without being drawn.
		if (bLocate && !util.isEmulator(this)) {
			mapManager = new MapManager(this, map, false);
			mapManager.onCreate(savedInstanceState);
		} else {
			map.setVisibility(View.GONE);
		}

		if (bLocate) {
			amapManager = new AMapManager(this);
			amapManager.setOnAMapLocationChangeListener(mLocationListener);
			amapManager.startLocate();
		}

		// Shows the zero figures before the count-down starts.
		refresh();
	}

	private void startCountDown() {
		iRunState = RUN_STATE_COUNT_DOWN;
		iCountDown = BelsazoConstant.RUN_COUNT_DOWN_TIMER;
		textCountDown.setText("" + iCountDown);
		textCountDown.setVisibility(View.VISIBLE);
		// The voice count-down is started once here while the visible count-down runs on timer
		// messages.
		if (bSiri) {
			// 3, 2, 1, go
			voiceManager.playStartRun();
		}
		// processAnimationTimer ticks once a second; with a count-down of 3 it shows 3, 2 and 1,
		// and the third tick starts the run.
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_ANIMATION_TIMER, 1000);
	}

	@Override
	protected void processAnimationTimer() {
		super.processAnimationTimer();
		// A tick still queued after the state has left the count-down is dropped here.
		if (iRunState != RUN_STATE_COUNT_DOWN) {
			return;
		}
		iCountDown--;
		if (iCountDown > 0) {
			textCountDown.setText("" + iCountDown);
			getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_ANIMATION_TIMER, 1000);
		} else {
			textCountDown.setVisibility(View.GONE);
			startRun();
		}
	}

	private void startRun() {
		iRunState = RUN_STATE_RUNNING;
		// Wall time goes into the trail file name and the run log; elapsed time drives all timing
		// of the run.
		lStartTime = System.currentTimeMillis();
		lStartElapsed = SystemClock.elapsedRealtime();
		lRunTime = 0;
		lLastTick = lStartElapsed;

		// the trail file other screens read: uid_startTime.json in the trail folder (uid 0 when
		// not signed in, LoginThread renames it after sign-in)
		trailManager.setFilename(myconfig.getTrailPath() + myconfig.getPersonInfo().getId() + "_" + lStartTime + ".json");
		// Points are written to the file as they come only for an outdoor run with the trail
		// setting on.
		trailManager.setIncreamSave(bLocate && myconfig.getUserConfig().getTrail());

		pedometer.resetStep();
		pedometer.startStep();
		// Without an accelerometer the pedometer gets no data and steps stay 0, but the run still
		// goes on.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		// The check starts ticked, so continueRun and the play button know that sound is wanted.
		if (mPlayCheck != null) {
			mPlayCheck.setChecked(true);
			if (bMetronome) {
				voiceManager.startMetronome();
			} else if (myconfig.getPlayer() != null) {
				myconfig.getPlayer().setPlayMode(MusicPlayer.PLAY_MODE_RUN);
				myconfig.getPlayer().playMusic(mMusicInfo, true);
			}
		}

		UserConfig userConfig = myconfig.getUserConfig();
		// The first prompts come after one period; for time index 2, 5 minutes, the first is at
		// 300000 ms of running time.
		lNextTimePrompt = getPeriod(SIRI_TIME_MINUTES, userConfig.getSiriTimeIndex()) * 60 * 1000L;
		iNextDistancePrompt = getPeriod(SIRI_DISTANCE_METERS, userConfig.getSiriDistanceIndex());

		// Only a warning: the run still starts, counting distance from steps until a usable
		// position arrives.
		if (bLocate && amapManager.getGpsSignalLevel() == 0) {
			mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.gps_signal_not_strong), 1);
		}

		if (gaiaManager != null) {
			gaiaManager.startGaia();
		}

		mSlide.setVisibility(View.VISIBLE);
		// Starts the once-a-second cycle of processUpdate, which keeps sending itself while
		// running or paused.
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
	}

	// the time (ms) during the run, counted on from the start time with the elapsed clock
	private long getTime() {
		// For example a start at wall time T and 90000 ms of elapsed clock since gives T + 90000,
		// pauses included.
		return lStartTime + SystemClock.elapsedRealtime() - lStartElapsed;
	}

	private int getPeriod(int[] periods, int index) {
		// Indexes outside the table give 0, which switches that prompt off.
		return (index >= 0 && index < periods.length) ? periods[index] : 0;
	}

	// once a second while the run lasts
	@Override
	protected void processUpdate() {
		super.processUpdate();
		// After finishing, the queued tick stops here and no further tick is sent.
		if (iRunState != RUN_STATE_RUNNING && iRunState != RUN_STATE_PAUSED) {
			return;
		}

		long now = SystemClock.elapsedRealtime();
		if (isSporting()) {
			// Only time spent running and not smart-paused counts, so a run with a 30 s pause
			// after 60 s shows 60 s, not 90 s, on resuming.
			lRunTime += now - lLastTick;
		}
		lLastTick = now;

		// While paused the figures are refreshed, but no steps are added, no smart pause is
		// checked and no prompts play.
		if (iRunState == RUN_STATE_RUNNING) {
			// cumulative steps, stamped with the running time so that pauses leave no gap
			bpmManager.addStepsToArray(pedometer.getSteps(), lRunTime);
			checkSmartPause();
			checkVoicePrompt();
		}

		refresh();
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_PROGRESS_UPDATE, 1000);
	}

	private boolean isSporting() {
		return iRunState == RUN_STATE_RUNNING && !bSmartPaused;
	}

	private void checkSmartPause() {
		if (!myconfig.getUserConfig().getSmartPause()) {
			return;
		}
		// Only the change of state shows a message and plays a voice prompt, not every paused
		// tick.
		boolean bPaused = bpmManager.isPaused();
		if (bPaused != bSmartPaused) {
			bSmartPaused = bPaused;
			if (bSmartPaused) {
				mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.smart_sport_pause), 0);
			}
			if (bSiri) {
				if (bSmartPaused) {
					voiceManager.playPauseRun();
				} else {
					voiceManager.playContinueRun();
				}
			}
		}
	}

	private void checkVoicePrompt() {
		if (!bSiri) {
			return;
		}
		UserConfig userConfig = myconfig.getUserConfig();
		int iDistanceNow = getDistance();
		boolean bTime = false;
		boolean bDistance = false;

		int iMinutes = getPeriod(SIRI_TIME_MINUTES, userConfig.getSiriTimeIndex());
		// Time and distance are checked each tick, and when both are due in the same second a
		// single combined prompt plays instead of two.
		if (iMinutes > 0 && lRunTime >= lNextTimePrompt) {
			bTime = true;
			lNextTimePrompt += iMinutes * 60 * 1000L;
		}
		int iMeters = getPeriod(SIRI_DISTANCE_METERS, userConfig.getSiriDistanceIndex());
		// With 250 m the prompts come at 250, 500, 750 m and so on.
		if (iMeters > 0 && iDistanceNow >= iNextDistancePrompt) {
			bDistance = true;
			iNextDistancePrompt += iMeters;
		}

		if (bTime && bDistance) {
			voiceManager.playRunDistanceAndTime(iDistanceNow, lRunTime);
		} else if (bTime) {
			voiceManager.playRunTime(lRunTime);
		} else if (bDistance) {
			voiceManager.playRunDistance(iDistanceNow);
		}
	}

	// metres: the GPS trail once there is a usable position, before that the steps
	private int getDistance() {
		// The first usable position adds the step distance so far to the trail as extra distance,
		// so the value does not drop when the source switches.
		if (bLocate && trailManager.getPointUsed() > 0) {
			return trailManager.getDistance();
		}
		return bpmManager.getDistance();
	}

	// kcal: weight (kg) x distance (km) x 1.036
	private long getCalorie(int iMeters) {
		// For example 70 kg over 5000 m gives 70 x 5 x 1.036 = 362.6, cut to 362.
		return (long) (dWeight * iMeters / 1000.0 * 1.036);
	}

	private void refresh() {
		int iMeters = getDistance();
		// Running time is shown in whole seconds, and the speed is worked out from the same
		// seconds and metres.
		long lSeconds = lRunTime / 1000;
		textRunTime.setText(util.formatTimeColonStyle(lSeconds));
		textDistance.setText(util.formatDistance(iMeters));
		textSpeed.setText(util.formatSpeed(iMeters, lSeconds));
		textSteps.setText("" + pedometer.getSteps());
		textBpm.setText("" + bpmManager.getBpm());
		textCalorie.setText("" + getCalorie(iMeters));
	}

	private void pauseRun() {
		// Only a running run can pause; the slide is hidden while paused, so it cannot fire again.
		if (iRunState != RUN_STATE_RUNNING) {
			return;
		}
		iRunState = RUN_STATE_PAUSED;
		// Stopping the pedometer keeps steps taken while paused out of the count.
		pedometer.stopStep();
		pauseSound();
		mSlide.setVisibility(View.GONE);
		mPauseGroup.setVisibility(View.VISIBLE);
		if (bSiri) {
			voiceManager.playPauseRun();
		}
	}

	private void continueRun() {
		if (iRunState != RUN_STATE_PAUSED) {
			return;
		}
		iRunState = RUN_STATE_RUNNING;
		pedometer.startStep();
		// Sound starts again only if the play check was still ticked when the pause ended.
		if (mPlayCheck != null && mPlayCheck.isChecked()) {
			resumeSound();
		}
		mPauseGroup.setVisibility(View.GONE);
		mSlide.setVisibility(View.VISIBLE);
		if (bSiri) {
			voiceManager.playContinueRun();
		}
	}

	private void pauseSound() {
		if (bMetronome) {
			voiceManager.stopMetronome();
		} else if (myconfig.getPlayer() != null) {
			myconfig.getPlayer().pauseMusic();
		}
	}

	private void resumeSound() {
		if (bMetronome) {
			voiceManager.startMetronome();
		} else if (myconfig.getPlayer() != null) {
			myconfig.getPlayer().resumeMusic();
		}
	}

	private void finishRun() {
		// Works from running and paused alike, through the pause panel's finish button or the back
		// dialog.
		if (iRunState != RUN_STATE_RUNNING && iRunState != RUN_STATE_PAUSED) {
			return;
		}
		// A run under MIN_RUN_DISTANCE stays in its state: nothing is stopped or saved.
		if (getDistance() < MIN_RUN_DISTANCE) {
			// ok leaves without saving, cancel stays in the run
			mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.warning,
					R.string.run_distance_too_short, R.string.ok, R.string.cancel,
					util.mSweetDialogFinishListener, util.mSweetDialogCancelListener, null);
			return;
		}
		endRun();
		showScore();
	}

	private void endRun() {
		iRunState = RUN_STATE_FINISHED;
		// The end time is read before anything is stopped, so it matches the last tick of the run.
		lEndTime = getTime();

		if (sensorManager != null) {
			sensorManager.unregisterListener(mSensorListener);
		}
		pedometer.stopStep();
		voiceManager.stopMetronome();
		if (gaiaManager != null) {
			gaiaManager.stopGaia();
		}
		if (myconfig.getPlayer() != null) {
			myconfig.getPlayer().stopMusic();
		}
		if (amapManager != null) {
			// The locate type is read before location stops, and the saved log keeps it.
			iLocationType = amapManager.getGPSLocateType();
			amapManager.stopLocate();
		}

		// The trail is written out in full whether or not it was saved point by point.
		trailManager.saveOverToFile();
		if (trailManager.getPointUsed() > 0) {
			dEndLat = trailManager.getLastLat();
			dEndLng = trailManager.getLastLng();
			if (mapManager != null) {
				mapManager.addTrailToMap(trailManager.getList(), false, true, MapManager.LOCATE_END_POINT);
			}
		}

		// These values are frozen here; buildRunLog and refresh read them from now on.
		iDistance = getDistance();
		iSteps = pedometer.getSteps();
		// Steps per minute of running time: 1800 steps in 600000 ms give 1800 x 60000 / 600000 =
		// 180; no running time gives 0.
		iBpm = lRunTime > 0 ? (int) (iSteps * 60000L / lRunTime) : 0;
		iBpmMatch = getBpmMatch(iBpm);
		lCalorie = getCalorie(iDistance);

		mSlide.setVisibility(View.GONE);
		mPauseGroup.setVisibility(View.GONE);
		refresh();

		if (bSiri) {
			voiceManager.playRunDistanceAndTime(iDistance, lRunTime);
		}
	}

	/**
	 * How near the runner's step rate came to the beat (music BPM or metronome), in percent:
	 * 100 on the beat, 0 at double or no beat.
	 */
	private int getBpmMatch(int iRunBpm) {
		int iBeat = 0;
		if (bMetronome) {
			iBeat = voiceManager.getMetronomeDpm();
		} else if (mMusicInfo != null) {
			iBeat = mMusicInfo.getBpm();
		}
		// A run without music or metronome, or with no steps, scores 0.
		if (iBeat <= 0 || iRunBpm <= 0) {
			return 0;
		}
		// Integer percent: a beat of 160 and a step rate of 150 give 100 - 10 x 100 / 160 = 100 -
		// 6 = 94; a step rate of 400 gives -50, held at 0.
		int iMatch = 100 - Math.abs(iRunBpm - iBeat) * 100 / iBeat;
		return iMatch < 0 ? 0 : iMatch;
	}

	private RunLogInfo buildRunLog() {
		// The log's mode follows bLocate, which also decides whether uploadRunLog sends the trail
		// file.
		int iMode = bLocate ? BelsazoConstant.SPORT_MODE_OUTDOOR : BelsazoConstant.SPORT_MODE_INDOOR;
		// The score is read when the log is built, so a log saved before the mark reply arrives
		// has a score of 0.
		return new RunLogInfo(myconfig.getPersonInfo().getId(), myconfig.getUserConfig().getSportType(), iMode,
				iBpm, iBpmMatch, 0, iScore, iLocationType, lRunTime, lStartTime, lEndTime, iDistance,
				dStartLat, dEndLat, dStartLng, dEndLng, iSteps, lCalorie, "");
	}

	private void showScore() {
		mRunScoreDialog = new RunScoreDialog(this);
		// its close button finishes the owner: the run is left without saving
		mRunScoreDialog.setOwnerActivity(this);
		// The dialog first shows the log without a score; processRequest sets it again once the
		// mark arrives.
		mRunScoreDialog.setRunLogInfo(buildRunLog());
		mRunScoreDialog.setSaveClickListener(new RunScoreDialog.OnRunScoreDialogClickListener() {
			@Override
			public void onClick(RunScoreDialog dialog) {
				saveRunLog(false);
			}
		});
		mRunScoreDialog.setSaveAndShareClickListener(new RunScoreDialog.OnRunScoreDialogClickListener() {
			@Override
			public void onClick(RunScoreDialog dialog) {
				saveRunLog(true);
			}
		});
		mRunScoreDialog.show();

		// the mark of this run among all runs, by its bpm match; it comes back in processRequest
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.setRequestType(REQUEST_MARK);
		requestTask.execute(mRequestSynthesizer.getRunLogMarkString(iBpmMatch));
	}

	@Override
	protected void processRequest(Message msg) {
		super.processRequest(msg);
		if (msg.arg1 != REQUEST_MARK) {
			return;
		}
		String sResult = msg.getData().getString("resultString");
		// A failed reply leaves the score at 0 and the dialog as it was.
		if (mNetParse.getRetCode(sResult) != 0) {
			return;
		}
		// The score is kept even if the dialog has closed, but only an open dialog is refreshed.
		iScore = mNetParse.getMark(sResult);
		if (mRunScoreDialog != null && mRunScoreDialog.isShowing()) {
			mRunScoreDialog.setRunLogInfo(buildRunLog());
			mRunScoreDialog.setTitle(getResources().getString(R.string.run_score_text1) + iScore
					+ getResources().getString(R.string.run_score_text2));
		}
	}

	private void saveRunLog(boolean bShare) {
		boolean bLogin = myconfig.getSystemConfig().getLoginSuccess();
		// Sharing needs a signed-in user; the message shows and the dialog stays open so plain
		// save is still possible.
		if (bShare && !bLogin) {
			mInfoBar.smoothSetAndShowMessage(getResources().getString(R.string.run_log_not_login), 1);
			return;
		}

		RunLogInfo log = buildRunLog();
		if (myconfig.getDatabase() != null) {
			myconfig.getDatabase().addRunLog(log);
		}
		// The run is stored locally before any upload: database, last run log, then totals, which
		// are written to storage at once.
		myconfig.getLastRunLog().setRunLog(log);
		myconfig.getRunStatisticsInfo().AddRunLogStaticsInfo(log);
		myconfig.getRunStatisticsInfo().saveRunStatisticsInfo(this);
		// Marked before finish so that onDestroy keeps the trail file for the upload and the
		// detail screens.
		bSaved = true;

		if (bLogin) {
			uploadRunLog(log);
		} else {
			// LoginThread stores the last run log for the user who signs in next
			myconfig.getSystemConfig().setNeedSaveLog(true);
		}

		mRunScoreDialog.dismissWithAnimation();

		// The detail screen opens on this run by start time and uid, and picks the outdoor or
		// indoor screen by the same mode as the log.
		if (bShare) {
			Intent intent = new Intent(this, log.getMode() == BelsazoConstant.SPORT_MODE_OUTDOOR
					? RunLogDetailActivity.class : RunLogDetailIndoor.class);
			intent.putExtra("startTime", log.getStartTime());
			intent.putExtra("uid", log.getUid());
			intent.putExtra("auto_share", true);
			startActivity(intent);
		}
		// The run screen closes after either kind of save.
		finish();
	}

	private void uploadRunLog(RunLogInfo log) {
		String sRequest = mRequestSynthesizer.getAddSportLogString(log);
		RunLogUploadThread uploadThread = new RunLogUploadThread(getWeakHandler(), 0);
		uploadThread.setRunLog(log);

		// The same uid_startTime.json name startRun gave the trail file, for the local path and
		// the remote name.
		String sRemote = log.getUid() + "_" + log.getStartTime() + ".json";
		if (log.getMode() == BelsazoConstant.SPORT_MODE_OUTDOOR) {
			uploadThread.setUploadParam(sRequest, myconfig.getTrailPath() + sRemote, sRemote, "file");
		} else {
			// An indoor run has no trail, so only the log request is sent.
			uploadThread.setUploadParam(sRequest, null, null, null);
		}
		// The thread starts only if prepare accepts the parameters; otherwise nothing is uploaded.
		if (uploadThread.prepare()) {
			uploadThread.start();
		}
	}

	/**
	 * Runs from onDestroy in every state, including when the run never left the count-down.
	 */
	private void releaseResource() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(mSensorListener);
		}
		if (amapManager != null) {
			amapManager.stopLocate();
		}
		if (gaiaManager != null) {
			gaiaManager.stopGaia();
		}
		if (mapManager != null) {
			mapManager.onDestroy();
		}
		// After a finished run endRun has already stopped the music; a metronome is ended with the
		// voice manager below.
		if (iRunState != RUN_STATE_FINISHED && !bMetronome && myconfig.getPlayer() != null) {
			myconfig.getPlayer().stopMusic();
		}
		voiceManager.releaseResource();
		if (!bSaved) {
			// a run left without saving keeps no trail
			trailManager.deleteDataFile();
		}
		trailManager.releaseResource();
		bpmManager.releaseResource();
		// A score dialog still open when the activity is destroyed is dismissed without saving.
		if (mRunScoreDialog != null && mRunScoreDialog.isShowing()) {
			mRunScoreDialog.dismiss();
		}
	}

	public void myClickHandler(View v) {
		switch (v.getId()) {
		case R.id.run_continue:
			continueRun();
			break;
		case R.id.run_finish:
			finishRun();
			break;
		case R.id.run_play:
			// while paused the check only says whether continueRun starts the sound again
			if (iRunState == RUN_STATE_RUNNING) {
				// The check has already toggled when the click arrives, so its new state says
				// whether sound goes on or off.
				if (mPlayCheck.isChecked()) {
					resumeSound();
				} else {
					pauseSound();
				}
			}
			break;
		case R.id.run_next:
			if (myconfig.getPlayer() != null) {
				// Only the music player is asked; this button is found in the music layout.
				myconfig.getPlayer().nextSegment();
			}
			break;
		}
	}

	private final SweetAlertDialog.OnSweetClickListener mDialogFinishRunListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			// The dialog closes first; finishRun may then show its own dialog for a run too short
			// to save.
			sweetAlertDialog.dismiss();
			finishRun();
		}
	};

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// the step counter takes whole numbers: m/s² scaled to thousandths of g
			float fScale = 1000 / BelsazoConstant.GRAVITY_ACCELEROMETER_VALUE;
			// The three axes go in the order x, y, z.
			pedometer.addData((int) (event.values[0] * fScale), (int) (event.values[1] * fScale),
					(int) (event.values[2] * fScale));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private final AMapManager.OnAMapLocationChangeListener mLocationListener = new AMapManager.OnAMapLocationChangeListener() {
		@Override
		public void onLocationChange(AMapLocation aLocation) {
			// Positions move the map even during the count-down, so the runner sees where they are
			// before starting.
			LatLng pos = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			if (mapManager != null) {
				if (bPositionShown) {
					mapManager.forceShowLocationPoint(pos);
				} else {
					mapManager.relocatePosition(pos);
					bPositionShown = true;
				}
			}

			// Only running and paused runs record points; a paused point is kept but marked as a
			// pause.
			if (iRunState != RUN_STATE_RUNNING && iRunState != RUN_STATE_PAUSED) {
				return;
			}

			TrailInfo info = new TrailInfo();
			info.setTime(getTime());
			info.setLat(aLocation.getLatitude());
			info.setLng(aLocation.getLongitude());
			info.setType(amapManager.getGPSLocateType());
			info.setAccuracy(aLocation.getAccuracy());
			// A point counts towards distance only when its accuracy is within the limit; less
			// accurate ones are stored with used 0 and go no further.
			info.setUsed(aLocation.getAccuracy() <= BelsazoConstant.GPS_AVALIABLE_ACCURACY ? 1 : 0);
			info.setSportState(isSporting() ? BelsazoConstant.SPORT_STATE_SPORT : BelsazoConstant.SPORT_STATE_PAUSE);
			info.setAltitude(aLocation.getAltitude());
			info.setBearing(aLocation.getBearing());
			info.setSpeed(aLocation.getSpeed());
			trailManager.addTrailInfoToArray(info);

			if (info.getUsed() == 0) {
				return;
			}
			// Only the first used point ever sets the start position and the extra distance.
			if (trailManager.getPointUsed() == 1) {
				// the first usable position: the steps' distance so far goes on the trail
				dStartLat = info.getLat();
				dStartLng = info.getLng();
				trailManager.setExtraDistance(bpmManager.getDistance());
			}
			// The second argument is true only on the second used point, when the trail is first
			// drawn.
			if (mapManager != null && trailManager.getTrialCounts() >= 2) {
				// draws the newest piece of the trail and follows the runner
				mapManager.addTrailToMap(trailManager.getList(), trailManager.getPointUsed() == 2, false,
						MapManager.LOCATE_END_POINT);
			}
		}
	};

	// GaiaLink's events (msg.what is a GaiaLink.Message) go to the headset
	static class GaiaHandler extends WeakActivityHandler {
		public GaiaHandler(Activity activityHost) { super(activityHost); }
		@Override
		public void handleMessage(Message msg) {
			// The handler holds the activity weakly, so messages after the activity is gone are
			// dropped.
			RunMainActivity activity = (RunMainActivity) getRefercence();
			if (activity != null) {
				activity.gaiaManager.handleGaiaMessage(msg);
			}
		}
	}
}
