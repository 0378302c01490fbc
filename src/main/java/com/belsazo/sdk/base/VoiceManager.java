/*
 * Wraps a SoundPlayer for one-off sounds and a Metronome that ticks at a beats-per-minute rate. A
 * non-null Context makes the constructor create both. Each sound or metronome action first checks
 * that both still exist, so after releaseResource these calls do nothing. Call setMetronomeDpm
 * before startMetronome, because the rate starts at 0 and a 0 rate keeps the metronome silent.
 */
package com.belsazo.sdk.base;

import android.content.Context;

import com.belsazo.sdk.R;
import com.belsazo.sdk.controller.Metronome;
import com.belsazo.sdk.controller.SoundPlayer;

public class VoiceManager {

    protected Context mContext;

    protected int mToneType;

    protected boolean bUseMetronome;

    protected boolean bMetronomeWorking;

    protected int mDPM;

    protected SoundPlayer soundPlayer;

    protected Metronome metronome;

    public VoiceManager(Context context) {
        mContext = context;
        init();
    }

    protected void init() {
        if (mContext != null) {
            mToneType = 1;
            mDPM = 0;
            bUseMetronome = false;
            bMetronomeWorking = false;
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(mContext);
            }
            if (metronome == null) {
                metronome = new Metronome(mContext);
            }
        }
    }

    protected boolean checkVariableOK() {
        return soundPlayer != null && metronome != null;
    }

    public void playLocaleVoice(String sFilename) {
        if (checkVariableOK()) {
            soundPlayer.playSingleSound(sFilename);
        }
    }

    /**
     * Stops the metronome before releasing both players, then nulls them, so a second call and any
     * later playback call do nothing.
     */
    public void releaseResource() {
        if (checkVariableOK()) {
            stopMetronome();
            soundPlayer.releaseResource();
            metronome.release();

            soundPlayer = null;
            metronome = null;
        }
    }

    public void setToneType(int toneType) {
        mToneType = toneType;
    }

    public void playCheer() {

    }

    public void playUrge() {

    }

    public void playRunDistance(long distance) {

    }

    public void playRunTime(long time) {

    }

    public void playRunDistanceAndTime(long distance, long time) {

    }

    public void playStartRun() {

    }

    public void playStopRun() {

    }

    public void playPauseRun() {

    }

    public void playContinueRun() {

    }

    public void playStartLivingShow() {

    }

    public void playStopLivingShow() {

    }

    public void startMetronome() {
        if (checkVariableOK() && !bUseMetronome) {
            bUseMetronome = true;
            runMetronome(mDPM);
        }
    }

    public void stopMetronome() {
        if (checkVariableOK() && bUseMetronome) {
            bUseMetronome = false;
            runMetronome(0);
        }
    }

    public boolean isMetronomeWorking() {
        return bMetronomeWorking;
    }

    public boolean isUseMetronome() {
        return bUseMetronome;
    }

    /**
     * A rate of 0 stops the ticks. Any other rate becomes a period of 60000/dpm milliseconds with
     * integer division, so 170 gives 352. If a sound is already loaded, only the period changes;
     * otherwise the step sound is loaded and started.
     */
    private void runMetronome(int dpm) {
        if (metronome != null) {
            if (dpm == 0) {
                metronome.setPeriod(0);
                bMetronomeWorking = false;
            } else {
                bMetronomeWorking = true;
                int period = 60 * 1000 / dpm;
                if (metronome.getSoundId() > 0) {
                    metronome.setPeriod(period);
                } else {
                    metronome.playMetronome(R.raw.step, period);
                }
            }
        }
    }

    /**
     * Only stores the rate, so a running metronome keeps its old period until it is stopped and
     * started again.
     */
    public void setMetronomeDpm(int dpm) {
        mDPM = dpm;
    }

    public int getMetronomeDpm() {
        return mDPM;
    }
}
