/*
 * Turns run events into voice prompts on the inherited soundPlayer. The inherited mToneType picks
 * the clip: 0 gives a male clip and any other value a female one. Distances are turned into text
 * by BelsazoUtil before playback. Most methods play only when checkVariableOK passes, and the
 * start and stop living-show methods play nothing.
 */
package com.belsazo.sdk.base;

import android.content.Context;

import com.belsazo.sdk.R;

public class RecorderVoiceManager extends VoiceManager {

	private BelsazoUtil util = BelsazoUtil.getInstance();

	public RecorderVoiceManager(Context context) {
		super(context);
		init();
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	public void playCheer() {
		if (checkVariableOK()) {
			soundPlayer.playSingleSound(R.raw.cheer);
		}
	}

	@Override
	public void playUrge() {
		if (checkVariableOK()) {
			soundPlayer.playSingleSound(R.raw.urge);
		}
	}

	@Override
	public void playRunDistance(long distance) {
		if (checkVariableOK()) {
			String sDistance = util.formatDistance(distance);
			soundPlayer.playRunDistance(mToneType, sDistance);
		}
	}

	@Override
	public void playRunTime(long time) {
		if (checkVariableOK()) {
			// Milliseconds become whole minutes with truncation; for example, 125000 ms gives 2.
			soundPlayer.playRunDuration(mToneType, (int) (time / 1000 / 60));
		}
	}

	@Override
	public void playRunDistanceAndTime(long distance, long time) {
		// This method checks only that soundPlayer is non-null, not checkVariableOK, so it plays
		// whenever a player exists.
		if (soundPlayer != null) {
			String sDistance = util.formatDistance(distance);
			// The same millisecond-to-minute truncation as in playRunTime applies here.
			soundPlayer.playRunScore(mToneType, sDistance, (int) (time / 1000 / 60));
		}
	}

	@Override
	public void playStartRun() {
		if (checkVariableOK()) {
			soundPlayer.playCounterDown(mToneType);
		}
	}

	@Override
	public void playStopRun() {
		if (checkVariableOK()) {
			soundPlayer
					.playSingleSound(mToneType == 0 ? R.raw.male_sport_finish
							: R.raw.female_sport_finish);
		}
	}

	@Override
	public void playPauseRun() {
		if (checkVariableOK()) {
			soundPlayer
					.playSingleSound(mToneType == 0 ? R.raw.male_sport_pause
							: R.raw.female_sport_pause);
		}
	}

	@Override
	public void playContinueRun() {
		if (checkVariableOK()) {
			soundPlayer
					.playSingleSound(mToneType == 0 ? R.raw.male_sport_continue
							: R.raw.female_sport_continue);
		}
	}

	@Override
	public void playStartLivingShow() {
		if (checkVariableOK()) {
		}
	}

	@Override
	public void playStopLivingShow() {
		if (checkVariableOK()) {
		}
	}

}
