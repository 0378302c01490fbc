package com.belsazo.sdk.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks a short sound (VoiceManager uses R.raw.step) once per period, to give the runner a beat.
 * The period is in milliseconds per beat; a period of 0 stops the ticking and keeps the sound
 * loaded, so a later setPeriod starts it again.
 */
public class Metronome {

	/**
	 * At most two sounds of this pool play at once.
	 */
	private final int MAX_STREAMS = 2;

	/**
	 * Weak, so the metronome does not keep a screen's context alive; once it is gone,
	 * playMetronome does nothing.
	 */
	private WeakReference<Context> mContext;
	private SoundPool mSoundPool;
	private int mSoundId = 0;			// id from SoundPool.load, 0 while no sound is loaded
	private int mPeriod = 0;			// ms per beat, 0 = not ticking
	private int mStreamId = 0;			// stream of the last tick
	private Timer mTimer;

	public Metronome(Context context) {
		mContext = new WeakReference<Context>(context);
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public int getSoundId() {
		return mSoundId;
	}

	/**
	 * Loads the sound and starts ticking every period ms. Ticks that come before the sound has
	 * finished loading stay silent.
	 */
	public void playMetronome(int resId, int period) {
		Context context = mContext.get();
		if (mSoundPool == null || context == null) {
			return;
		}
		// The sound is loaded only once; later calls reuse it even when resId differs.
		if (mSoundId <= 0) {
			mSoundId = mSoundPool.load(context, resId, 1);
		}
		// Cleared so that setPeriod restarts the timer even when the period is unchanged.
		mPeriod = 0;
		setPeriod(period);
	}

	/**
	 * 0 stops the ticking; another value restarts it with the new period. Asking for the period it
	 * is already ticking at changes nothing.
	 */
	public synchronized void setPeriod(int period) {
		if (period <= 0) {
			mPeriod = 0;
			stopTimer();
			if (mSoundPool != null && mStreamId > 0) {
				mSoundPool.stop(mStreamId);
				mStreamId = 0;
			}
			return;
		}
		if (period == mPeriod && mTimer != null) {
			return;
		}
		mPeriod = period;
		stopTimer();
		// Without a loaded sound no timer starts, but the period is still stored.
		if (mSoundPool != null && mSoundId > 0) {
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					tick();
				}
			}, 0, mPeriod);
		}
	}

	/**
	 * Synchronized with setPeriod and release, so mStreamId is not changed under a running tick.
	 */
	private synchronized void tick() {
		if (mSoundPool == null || mSoundId <= 0) {
			return;
		}
		// The previous tick is cut off, so a long sound never overlaps itself.
		if (mStreamId > 0) {
			mSoundPool.stop(mStreamId);
		}
		mStreamId = mSoundPool.play(mSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Stops ticking and frees the sound; the metronome can't be used after this.
	 */
	public synchronized void release() {
		stopTimer();
		mPeriod = 0;
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundId = 0;
		mStreamId = 0;
	}
}
