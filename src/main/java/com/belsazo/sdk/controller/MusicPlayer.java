package com.belsazo.sdk.controller;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.Music;

/**
 * The app's music player (one, held by MyConfig), built on android.media.MediaPlayer. It plays the
 * downloaded file of a music when it is in the cache, otherwise it streams Music.getUrl().
 * Preparing is asynchronous, so a stream is started as soon as it is ready.
 *
 * Play modes: PLAY_MODE_RUN (0) repeats the music until it is stopped, album mode (1, set by
 * AlbumActivity) plays it once and then stays at its end (a later resumeMusic starts it again
 * from the beginning).
 */
public class MusicPlayer {

	public static final int PLAY_MODE_RUN = 0;

	private MediaPlayer mPlayer;
	private Music mCurrentMusic;
	/**
	 * Before the player is prepared, the mode is applied in onPrepared.
	 */
	private int iPlayMode = PLAY_MODE_RUN;
	private float fVolume = 1.0f;

	private boolean bPrepared;	// the player is ready: position, duration and seek work
	private boolean bPaused;	// paused by the user, or loaded without starting
	private boolean bCompleted;	// album mode reached the end of the music
	private boolean bPlayed;	// playMusic was called for the current music

	public MusicPlayer() {
	}

	public void setPlayMode(int iMode) {
		iPlayMode = iMode;
		// Before the player is prepared, looping is set in onPrepared instead.
		if (mPlayer != null && bPrepared) {
			mPlayer.setLooping(iPlayMode == PLAY_MODE_RUN);
		}
	}

	/**
	 * Stops what is playing and loads this music. With bPlayNow it starts as soon as it is
	 * prepared; otherwise it stays paused until resumeMusic().
	 */
	public synchronized void playMusic(Music music, boolean bPlayNow) {
		// The old player is released first, so its late callbacks fail the mp != mPlayer check.
		releasePlayer();
		mCurrentMusic = null;
		bPlayed = false;
		if (music == null) {
			return;
		}

		String sSource = getSource(music);
		if (BelsazoConstant.IS_LOG_OUT) {
			Log.d(BelsazoConstant.TAG, "MusicPlayer play:" + music.getId() + "," + sSource);
		}
		// Without a source no music is kept, so resumeMusic then does nothing.
		if (sSource == null || sSource.isEmpty()) {
			return;
		}

		mCurrentMusic = music;
		bPlayed = true;
		bPaused = !bPlayNow;
		bCompleted = false;
		bPrepared = false;

		MediaPlayer player = new MediaPlayer();
		// Assigned before prepareAsync so the listeners see this player as the current one.
		mPlayer = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(mPreparedListener);
		player.setOnCompletionListener(mCompletionListener);
		player.setOnErrorListener(mErrorListener);
		try {
			player.setDataSource(sSource);
			player.prepareAsync();
		} catch (Exception e) {
			Log.d(BelsazoConstant.TAG, "MusicPlayer can't play " + sSource + ":" + e);
			// A source that can't be opened leaves no current music, as after stopMusic.
			releasePlayer();
			mCurrentMusic = null;
			bPlayed = false;
		}
	}

	public synchronized void pauseMusic() {
		// Set even before prepare, so onPrepared then leaves the music paused.
		bPaused = true;
		if (mPlayer != null && bPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public synchronized void resumeMusic() {
		if (mCurrentMusic == null) {
			return;
		}
		bPaused = false;
		// Clearing bCompleted lets album mode play again; MediaPlayer starts a completed music
		// from its beginning.
		bCompleted = false;
		// Before the player is prepared, clearing bPaused is enough: it starts when ready.
		if (mPlayer != null && bPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	/**
	 * Stops and forgets the current music.
	 */
	public synchronized void stopMusic() {
		releasePlayer();
		mCurrentMusic = null;
		bPlayed = false;
		bPaused = false;
		bCompleted = false;
	}

	/**
	 * True while the player is really outputting sound.
	 */
	public synchronized boolean isPlaying() {
		return mPlayer != null && bPrepared && mPlayer.isPlaying();
	}

	/**
	 * True while a music is meant to play: loaded, not paused and not finished (also while it is
	 * still being prepared).
	 */
	public synchronized boolean isMusicPlaying() {
		return mCurrentMusic != null && bPlayed && !bPaused && !bCompleted;
	}

	public synchronized boolean getIsPlayed() {
		return bPlayed;
	}

	public synchronized Music getCurrentMusic() {
		return mCurrentMusic;
	}

	/**
	 * Position in milliseconds, 0 before the music is prepared.
	 */
	public synchronized int getCurrentPosition() {
		if (mPlayer != null && bPrepared) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Length in milliseconds, 0 before the music is prepared.
	 */
	public synchronized int getDuration() {
		if (mPlayer != null && bPrepared) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	public synchronized void seekToTime(int iMilliseconds) {
		if (mPlayer != null && bPrepared) {
			// Negative positions are clamped to the start.
			if (iMilliseconds < 0) {
				iMilliseconds = 0;
			}
			mPlayer.seekTo(iMilliseconds);
		}
	}

	/**
	 * Jumps forward BelsazoConstant.MUSIC_NEXT_SEGMENT_TIME seconds, at most to the end.
	 */
	public synchronized void nextSegment() {
		if (mPlayer != null && bPrepared) {
			// For example, at 60 000 ms with the constant at 30, iPos is 90 000.
			int iPos = mPlayer.getCurrentPosition() + BelsazoConstant.MUSIC_NEXT_SEGMENT_TIME * 1000;
			int iDuration = mPlayer.getDuration();
			// getDuration is not positive when the length is unknown, and then the jump is not
			// clamped.
			if (iDuration > 0 && iPos > iDuration) {
				iPos = iDuration;
			}
			mPlayer.seekTo(iPos);
		}
	}

	/**
	 * Jumps back BelsazoConstant.MUSIC_NEXT_SEGMENT_TIME seconds, at most to the beginning.
	 */
	public synchronized void prevSegment() {
		if (mPlayer != null && bPrepared) {
			int iPos = mPlayer.getCurrentPosition() - BelsazoConstant.MUSIC_NEXT_SEGMENT_TIME * 1000;
			if (iPos < 0) {
				iPos = 0;
			}
			mPlayer.seekTo(iPos);
		}
	}

	/**
	 * Music volume from 0 to 1; it is kept for the next music as well. Voice prompts lower it and
	 * set it back.
	 */
	public synchronized void setVolume(float fValue) {
		// Stored first, so a music still preparing gets this volume in onPrepared.
		fVolume = fValue;
		if (mPlayer != null) {
			mPlayer.setVolume(fVolume, fVolume);
		}
	}

	private String getSource(Music music) {
		BelsazoUtil util = BelsazoUtil.getInstance();
		String sUrl = music.getUrl();
		if (util.isExistCacheFile(sUrl, music.getId(), BelsazoConstant.DOWNLOAD_FORMAT_MUSIC)) {
			return util.getCacheFilePath(sUrl, music.getId(), BelsazoConstant.DOWNLOAD_FORMAT_MUSIC);
		}
		return sUrl;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				// A reset failure is only logged; release still runs, so the player is always
				// freed.
				mPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
		// Cleared even without a player, so position, duration and seek do nothing until the next
		// prepare.
		bPrepared = false;
	}

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			synchronized (MusicPlayer.this) {
				// A callback from a player that was released or replaced is ignored.
				if (mp != mPlayer) {
					return;
				}
				bPrepared = true;
				mp.setVolume(fVolume, fVolume);
				mp.setLooping(iPlayMode == PLAY_MODE_RUN);
				// Started only if it was not paused while preparing.
				if (!bPaused) {
					mp.start();
				}
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			synchronized (MusicPlayer.this) {
				if (mp != mPlayer) {
					return;
				}
				// With looping on (run mode) MediaPlayer reports no completion, so this marks
				// album mode's end.
				bCompleted = true;
			}
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			synchronized (MusicPlayer.this) {
				if (mp != mPlayer) {
					// Returning true marks the error handled, so MediaPlayer does not call
					// onCompletion as well.
					return true;
				}
				Log.d(BelsazoConstant.TAG, "MusicPlayer error:" + what + "," + extra);
				// An error drops the music entirely; resumeMusic does nothing until playMusic is
				// called again.
				releasePlayer();
				mCurrentMusic = null;
				bPlayed = false;
			}
			return true;
		}
	};
}
