/*
 * Speaks numbers, durations, distances and countdowns as sequences of raw audio clips, and can
 * also repeat one clip on a timer. The number methods turn a value into a list of raw resource
 * ids, using male_ clips for tone type 0 and female_ clips for any other value, and pass it to
 * playMutilSounds, which loads every id into one SoundPool. Each load-complete callback then
 * either starts the repeat Timer, when isLoop is set, or queues a one-shot play on a single-thread
 * executor that sleeps mSeperateTime after each clip, spacing the clips apart. Stream ids from
 * both paths go into one bounded queue that stopAll drains. release ends the timer and the pool,
 * after which no load may be made.
 */
package com.belsazo.sdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 播放音效
 */
public class SoundPlayer {
    private SoundPool mSoundPool; // 声音池
    /**
     * Used as a FIFO: once more than STREAM_ID_STORE_NUM ids are held, the oldest is polled and
     * stopped. The executor worker, the timer thread and stopAll all read and write it.
     */
    private Queue<Integer> mPlayedStreamId; // 存储已经播放的声音id
    private final int MAX_STREAMS = 4; // 允许同时播放的音效数目
    private final int STREAM_ID_STORE_NUM = 7; // 允许暂存的播放乐音的stream id
    private Timer mTimer;
    private int mCurrentSoundId;  // 当前播放的音效id
    private float volumnRatio; // 音量与最大音量的比值
    /**
     * Changed by every playMutilSounds call, and also used as the loop period by the two-argument
     * playSingleSound.
     */
    private long mSeperateTime = 500; // 两声音片段的间隔时间
    private long mPeriod = 0; // 播放器循环播放时间控制
    private int mLoopStreamId = -1; // 当前循环播放的 stream id
    /**
     * One worker thread with an unbounded queue, so one-shot clips play strictly one after
     * another, each followed by a sleep of mSeperateTime.
     */
    private ThreadPoolExecutor controlSoundExecutor = new ThreadPoolExecutor(1,1,60,TimeUnit.SECONDS,new LinkedBlockingQueue());

    private MyConfig myconfig;

    /**
     * Read when the load-complete callback fires, not when load was called, so a later call that
     * changes it decides the mode of any loads still pending.
     */
    private boolean isLoop;

    /**
     * Count of clips in the current batch not yet played. playMutilSounds sets it to the array
     * length, and the worker decrements it once per clip; when it reaches zero the player volume
     * is set back to 1.
     */
    private int iPlayedSounds = 0;

    /**
     * Held weakly, so the context must still be alive when initSoundPool runs and whenever a load
     * is made. initSoundPool dereferences get() directly.
     */
    private WeakReference<Context> mContext;

    /**
     * 喇叭播放类
     * @param context
     */
    public SoundPlayer(Context context) {
        // Supplies the player whose volume playMutilSounds lowers and the worker restores.
        myconfig= MyConfig.getInstance();
        mContext = new WeakReference<Context>(context);
            initSoundPool();
    }

    private void initSoundPool(){
        // Up to MAX_STREAMS simultaneous streams on the music stream, with quality argument 0.
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC,0);
        mPlayedStreamId = new LinkedList<Integer>();
        AudioManager audioManager = (AudioManager)mContext.get().getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = audioCurrentVolumn/audioMaxVolumn;
        volumnRatio = 1;
        // Every load call ends in this listener, and it is the only place playback starts. Status
        // 0 means the sample loaded; any other status is ignored, so a failed load plays nothing.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool sp, final int soundID, int status) {
                if(status == 0){
                    if(isLoop){
                        // Remembered so that setPeriod can later restart the timer with the same
                        // sample.
                        mCurrentSoundId = soundID;
                        repeatPlaySingleSound();
                    }else{
                        // Queued rather than played here, so the executor's single thread can
                        // sleep between clips without blocking the listener.
                        controlSoundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                iPlayedSounds--;
                                int streamId = sp.play(soundID, volumnRatio, volumnRatio, 1, 0, 1f);
                                mPlayedStreamId.offer(streamId);
                                // With STREAM_ID_STORE_NUM at 7, storing an eighth id stops and
                                // drops the first one, even if it is still sounding.
                                if(mPlayedStreamId.size() > STREAM_ID_STORE_NUM){

                                    Integer id1 = mPlayedStreamId.poll();
                                    sp.stop(id1);
                                }
                                try
                                {
                                    // Holds the worker so the next queued clip starts
                                    // mSeperateTime later. With a period of 700, a five-clip batch
                                    // takes about 3.5 seconds of worker time.
                                    Thread.sleep(mSeperateTime);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                // One-shot samples are freed after their pause; each announcement
                                // loads its clips afresh.
                                sp.unload(soundID);
                                // Restores the player volume lowered by playMutilSounds once the
                                // last clip of the batch has played.
                                if ( iPlayedSounds<=0 )
                                {
                                    myconfig.getPlayer().setVolume(1);
                                }
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * Current repeat period in ms; 0 when no loop has been set or after setPeriod(0).
     */
    public long getPeriod(){
        return mPeriod;
    }

    /**
     * 播放只播放单个音效的循环音效
     * @param resId
     */
    public void playSingleSound(int resId,boolean isLoop) {
        // Uses mSeperateTime as the repeat period. It is 500 at first but holds the last spacing
        // passed to playMutilSounds, e.g. 700 after a distance announcement.
        this.isLoop = isLoop;
        playSingleSound(resId,mSeperateTime,this.isLoop);
    }

    /**
     * 播放只播放单个音效的循环音效
     * @param resId
     * @param period
     */
    public void playSingleSound(int resId,long period,boolean isLoop) {
        // A one-shot call leaves mPeriod unchanged.
        if(isLoop){
            mPeriod = period;
        }
        this.isLoop = isLoop;
        // Only starts loading; playback or the repeat timer begins in the load-complete listener.
        mSoundPool.load(mContext.get(), resId, 1);
    }

    /**
     * 依次播放多个音效
     * @param resId
     */
    public void playMutilSounds(int[] resId) {
        // The 1500 ms spacing is stored in mSeperateTime, so it also becomes the loop period used
        // by playSingleSound(resId, isLoop).
        mSeperateTime = 1500;
        isLoop = false;
        playMutilSounds(resId,mSeperateTime);

    }

    public void playMutilSounds(int[] resId,long period) {
        mSeperateTime = period;
        isLoop = false;
        // The player volume is lowered to 0.2 for the batch and set back to 1 by the worker after
        // the last clip.
        myconfig.getPlayer().setVolume(0.2f);
        // Must be set before the loads start, because each completion decrements it.
        iPlayedSounds = resId.length;
        for(int iRes : resId) {
            // Every id is loaded at once. Clips play in the order their loads complete, and the
            // executor supplies the spacing.
            mSoundPool.load(mContext.get(), iRes, 1);
       }
    }

    /**
     * 设置播放周期
     * @param period
     */
    public void setPeriod(long period) {
        // Zero switches the loop off: the timer is cancelled and every stored stream is stopped.
        if(period == 0){
            mPeriod = 0;
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            stopAll();
            return;
        }
        // Periods under 250 ms, including negative ones, are ignored and the current period stays.
        if(period < 250){
            return;
        }
        // An unchanged period keeps the running timer. Restarting it would replay the clip at
        // once, since ticks begin with delay 0.
        if(period == mPeriod){
            return;
        }
        mPeriod = period;
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        // Restarts with mCurrentSoundId, the sample from the last looped load.
        repeatPlaySingleSound();
    }


    /**
     *  循环播放单个音效用的
     */
    private void repeatPlaySingleSound(){
        // Does nothing without a positive period or after release has nulled the pool.
        if(mPeriod > 0 && mSoundPool != null){
            if(mTimer != null){
                // Any previous timer is cancelled so that only one repeat loop runs.
                mTimer.cancel();
            }
            mTimer = new Timer();
            // The first tick fires at once, then one fires every mPeriod ms. With period 1000, the
            // clip restarts at 0, 1000 and 2000 ms.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(mSoundPool != null){
                        // The previous repetition is cut off before replaying, so the clip never
                        // overlaps itself. The value -1 marks that no earlier stream exists.
                        if(mLoopStreamId >= 0){
                            mSoundPool.stop(mLoopStreamId);
                        }
                        // Plays once with loop 0 and rate 1f. The repetition comes from the timer,
                        // not from SoundPool looping.
                        int streamId = mSoundPool.play(mCurrentSoundId, volumnRatio, volumnRatio, 1, 0, 1f);
                        mLoopStreamId = streamId;
                        // Loop ids share the bounded queue, so stopAll can stop the current
                        // repetition.
                        mPlayedStreamId.offer(streamId);
                        if(mPlayedStreamId.size() > STREAM_ID_STORE_NUM){
                            Integer id1 = mPlayedStreamId.poll();
                            mSoundPool.stop(id1);
                        }
                    }else{
                        // Once release has nulled the pool, the next tick cancels its own timer.
                        mTimer.cancel();
                    }
                }
            },0,mPeriod);
        }
    }

    /**
     * 停止播放音乐
     */
    public void stopAll() {
        // Stops every stored id until poll returns null. It does not cancel the repeat timer, so a
        // loop resumes on its next tick.
        if(mPlayedStreamId != null){
            while (true){
                Integer id1 = mPlayedStreamId.poll();
                if(id1 != null){
                    mSoundPool.stop(id1);
                }else{
                    break;
                }
            }
        }
    }

    /**
     * 报跑步时长
     * @param runTime 时长，单位分钟
     */
    public void playRunDuration(int mToneType , int runTime){

        // With runTime 25 and tone 0, this gives male_have_sport, male_2, male_10, male_5, and
        // male_minute is appended next. Values outside 0 to 9999 give null, and then nothing
        // plays.
        ArrayList<Integer> sounds = numberToVoice(mToneType, runTime);

        if(sounds != null){

            if(mToneType == 0)
                sounds.add(R.raw.male_minute);
            else
                sounds.add(R.raw.female_minute);
            // Unboxed into an int array because playMutilSounds takes primitives.
            int [] playID = new int[sounds.size()];
            for (int i=0;i<sounds.size();i++)
                playID[i] = sounds.get(i);

            // Plays the clips 700 ms apart; this also sets mSeperateTime to 700.
            playMutilSounds(playID,700);
        }

    }

    /**
     *  播放距离
     * @param mToneType
     * @param runDistance
     */
    public void playRunDistance(int mToneType , String runDistance){

        // Null or empty input plays nothing.
        if ( runDistance==null || runDistance.length()==0 )
            return;

        ArrayList<Integer> sounds = null;

        // Splits on a literal dot, so "3.25" gives "3" and "25".
        String s[] = runDistance.split("\\.");
        // With tone 0, "3.25" becomes male_have_sport, male_3, male_dot, male_2, male_5, and
        // male_km is appended below. The fraction is read digit by digit, not as a number.
        if (s.length == 2){
            try {
                // A non-numeric integer part, such as the empty part of ".5", ends in the catch
                // with sounds still null, so nothing plays. A value above 9999 returns just below.
                int num1 =  Integer.parseInt(s[0]);
                sounds = numberToVoice(mToneType , num1);
                if ( sounds == null )
                    return;

                int len = s[1].length();
                if ( len>0 )
                {
                    if( mToneType == 0 )
                        sounds.add(R.raw.male_dot);
                    else
                        sounds.add(R.raw.female_dot);
                }

                for(int i=0;i<len;i++){
                    // Characters other than 0 to 9 map to resource id 0.
                    sounds.add(getSoundResIdByChar(mToneType, s[1].charAt(i)));
                }
            }catch (NumberFormatException e){

            }
        }else{
            // Without exactly one dot, the whole string must parse as an integer. "3." splits to a
            // single part because split drops trailing empty strings, so it fails here and nothing
            // plays.
            try {
                int num =  Integer.parseInt(runDistance);
                sounds = numberToVoice(mToneType , num);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        if(sounds != null){
            if(mToneType == 0)
                sounds.add(R.raw.male_km);
            else
                sounds.add(R.raw.female_km);
            int len = sounds.size();
            int [] playID = new int[sounds.size()];

            for (int i=0;i<len;i++)
                playID[i] = sounds.get(i);

            playMutilSounds(playID,700);

        }
    }

    /**
     * 播报倒计数 3 2 1 出发
     * @param mToneType
     */
    public void playCounterDown(int mToneType){
        // Plays four clips 1000 ms apart.
        if(mToneType == 0)
        {
            int[] playID = {R.raw.male_3,R.raw.male_2,R.raw.male_1,R.raw.male_go};
            playMutilSounds(playID,1000);
        }else
        {
            int[] playID = {R.raw.female_3,R.raw.female_2,R.raw.female_1,R.raw.female_go};
            playMutilSounds(playID,1000);
        }
    }

    /**
     * 将单个字符音效转化为资源id
     * @param mToneType
     * @param c
     * @return
     */
    private int getSoundResIdByChar(int mToneType , char c){
        // Returns 0 for any character that is not an ASCII digit.
        int resId = 0;
        switch (c){
            case '0':
                resId = mToneType == 0 ? R.raw.male_0 : R.raw.female_0;
                break;
            case '1':
                resId = mToneType == 0 ? R.raw.male_1 : R.raw.female_1;
                break;
            case '2':
                resId = mToneType == 0 ? R.raw.male_2 : R.raw.female_2;
                break;
            case '3':
                resId = mToneType == 0 ? R.raw.male_3 : R.raw.female_3;
                break;
            case '4':
                resId = mToneType == 0 ? R.raw.male_4 : R.raw.female_4;
                break;
            case '5':
                resId = mToneType == 0 ? R.raw.male_5 : R.raw.female_5;
                break;
            case '6':
                resId = mToneType == 0 ? R.raw.male_6 : R.raw.female_6;
                break;
            case '7':
                resId = mToneType == 0 ? R.raw.male_7 : R.raw.female_7;
                break;
            case '8':
                resId = mToneType == 0 ? R.raw.male_8 : R.raw.female_8;
                break;
            case '9':
                resId = mToneType == 0 ? R.raw.male_9 : R.raw.female_9;
                break;
            default:
                resId = 0;
                break;
        }
        return resId;
    }

    /**
     * 将数字转化
     * @param i
     */
    private ArrayList<Integer> numberToVoice(int mToneType, int i){
    	ArrayList<Integer> sounds;
        // Only 0 to 9999 are handled: four decimal digits, with no ten-thousands place.
        if(i < 0 || i > 9999){
            return null;
        }
        sounds = new ArrayList<Integer>();
        // Digits run from thousands down to ones, so 1205 gives 1, 2, 0, 5.
        int i1 = (i/1000);
        int i2 = (i%1000)/100;
        int i3 = (i%100)/10;
        int i4 = i%10;
        if(mToneType == 0){
        	// Each non-null result starts with this clip, ahead of the number itself.
        	sounds.add(R.raw.male_have_sport);
            switch (i1){
                case 1:
                    sounds.add(R.raw.male_1);
                    sounds.add(R.raw.male_thousand);
                    break;
                // A thousands digit of 2 uses male_chinese_two instead of male_2.
                case 2:
                    sounds.add(R.raw.male_chinese_two);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 3:
                    sounds.add(R.raw.male_3);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 4:
                    sounds.add(R.raw.male_4);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 5:
                    sounds.add(R.raw.male_5);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 6:
                    sounds.add(R.raw.male_6);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 7:
                    sounds.add(R.raw.male_7);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 8:
                    sounds.add(R.raw.male_8);
                    sounds.add(R.raw.male_thousand);
                    break;
                case 9:
                    sounds.add(R.raw.male_9);
                    sounds.add(R.raw.male_thousand);
                    break;
                default:break;
            }

            switch (i2){
                // A zero hundreds digit adds male_0 only between a nonzero thousands digit and a
                // nonzero remainder. So 1050 says the zero, while 2000 says nothing after
                // thousand.
                case 0:
                    if(i1 != 0){
                        if(i3 != 0 || i4 != 0){
                            sounds.add(R.raw.male_0);
                        }
                    }
                    break;
                case 1:
                    sounds.add(R.raw.male_1);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 2:
                    sounds.add(R.raw.male_2);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 3:
                    sounds.add(R.raw.male_3);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 4:
                    sounds.add(R.raw.male_4);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 5:
                    sounds.add(R.raw.male_5);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 6:
                    sounds.add(R.raw.male_6);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 7:
                    sounds.add(R.raw.male_7);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 8:
                    sounds.add(R.raw.male_8);
                    sounds.add(R.raw.male_hundred);
                    break;
                case 9:
                    sounds.add(R.raw.male_9);
                    sounds.add(R.raw.male_hundred);
                    break;
                default:break;
            }
            switch (i3){
                // A zero tens digit adds male_0 only after a higher nonzero digit and before a
                // nonzero unit. For 1205 this gives male_1, male_thousand, male_2, male_hundred,
                // male_0, male_5.
                case 0:
                    if(i1 != 0 || i2 != 0){
                        if(i4 != 0){
                            sounds.add(R.raw.male_0);
                        }
                    }
                    break;
                case 1:
                    // A tens digit of 1 drops its male_1 when it is the top digit. So 12 gives
                    // male_10, male_2, while 112 gives male_1, male_hundred, male_1, male_10,
                    // male_2.
                    if(i1 != 0 || i2 != 0){
                        sounds.add(R.raw.male_1);
                    }
                    sounds.add(R.raw.male_10);
                    break;
                case 2:
                    sounds.add(R.raw.male_2);
                    sounds.add(R.raw.male_10);
                    break;
                case 3:
                    sounds.add(R.raw.male_3);
                    sounds.add(R.raw.male_10);
                    break;
                case 4:
                    sounds.add(R.raw.male_4);
                    sounds.add(R.raw.male_10);
                    break;
                case 5:
                    sounds.add(R.raw.male_5);
                    sounds.add(R.raw.male_10);
                    break;
                case 6:
                    sounds.add(R.raw.male_6);
                    sounds.add(R.raw.male_10);
                    break;
                case 7:
                    sounds.add(R.raw.male_7);
                    sounds.add(R.raw.male_10);
                    break;
                case 8:
                    sounds.add(R.raw.male_8);
                    sounds.add(R.raw.male_10);
                    break;
                case 9:
                    sounds.add(R.raw.male_9);
                    sounds.add(R.raw.male_10);
                    break;
                default:break;
            }
            switch (i4){
                case 0:
                    // A zero unit is spoken only when the whole number is 0, giving
                    // male_have_sport, male_0.
                    if(i1 == 0 && i2 == 0 && i3 == 0){
                        sounds.add(R.raw.male_0);
                    }
                    break;
                case 1:
                    sounds.add(R.raw.male_1);
                    break;
                case 2:
                    // A lone 2 uses male_chinese_two, while a 2 after higher digits uses male_2.
                    // So 2 and 12 end differently.
                    if(i1 == 0 && i2 == 0 && i3 == 0){
                        sounds.add(R.raw.male_chinese_two);
                    } else{
                        sounds.add(R.raw.male_2);
                    }
                    break;
                case 3:
                    sounds.add(R.raw.male_3);
                    break;
                case 4:
                    sounds.add(R.raw.male_4);
                    break;
                case 5:
                    sounds.add(R.raw.male_5);
                    break;
                case 6:
                    sounds.add(R.raw.male_6);
                    break;
                case 7:
                    sounds.add(R.raw.male_7);
                    break;
                case 8:
                    sounds.add(R.raw.male_8);
                    break;
                case 9:
                    sounds.add(R.raw.male_9);
                    break;
                default:break;
            }
        }else{
        	// Mirrors the male branch digit for digit, using female_ clips.
        	sounds.add(R.raw.female_have_sport);
            switch (i1){
                case 1:
                    sounds.add(R.raw.female_1);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 2:
                    sounds.add(R.raw.female_chinese_two);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 3:
                    sounds.add(R.raw.female_3);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 4:
                    sounds.add(R.raw.female_4);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 5:
                    sounds.add(R.raw.female_5);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 6:
                    sounds.add(R.raw.female_6);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 7:
                    sounds.add(R.raw.female_7);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 8:
                    sounds.add(R.raw.female_8);
                    sounds.add(R.raw.female_thousand);
                    break;
                case 9:
                    sounds.add(R.raw.female_9);
                    sounds.add(R.raw.female_thousand);
                    break;
                default:break;
            }

            switch (i2){
                case 0:
                    if(i1 != 0){
                        if(i3 != 0 || i4 != 0){
                            sounds.add(R.raw.female_0);
                        }
                    }
                    break;
                case 1:
                    sounds.add(R.raw.female_1);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 2:
                    sounds.add(R.raw.female_2);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 3:
                    sounds.add(R.raw.female_3);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 4:
                    sounds.add(R.raw.female_4);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 5:
                    sounds.add(R.raw.female_5);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 6:
                    sounds.add(R.raw.female_6);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 7:
                    sounds.add(R.raw.female_7);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 8:
                    sounds.add(R.raw.female_8);
                    sounds.add(R.raw.female_hundred);
                    break;
                case 9:
                    sounds.add(R.raw.female_9);
                    sounds.add(R.raw.female_hundred);
                    break;
                default:break;
            }
            switch (i3){
                case 0:
                    if(i1 != 0 || i2 != 0){
                        if(i4 != 0){
                            sounds.add(R.raw.female_0);
                        }
                    }
                    break;
                case 1:
                    if(i1 != 0 || i2 != 0){
                        sounds.add(R.raw.female_1);
                    }
                    sounds.add(R.raw.female_10);
                    break;
                case 2:
                    sounds.add(R.raw.female_2);
                    sounds.add(R.raw.female_10);
                    break;
                case 3:
                    sounds.add(R.raw.female_3);
                    sounds.add(R.raw.female_10);
                    break;
                case 4:
                    sounds.add(R.raw.female_4);
                    sounds.add(R.raw.female_10);
                    break;
                case 5:
                    sounds.add(R.raw.female_5);
                    sounds.add(R.raw.female_10);
                    break;
                case 6:
                    sounds.add(R.raw.female_6);
                    sounds.add(R.raw.female_10);
                    break;
                case 7:
                    sounds.add(R.raw.female_7);
                    sounds.add(R.raw.female_10);
                    break;
                case 8:
                    sounds.add(R.raw.female_8);
                    sounds.add(R.raw.female_10);
                    break;
                case 9:
                    sounds.add(R.raw.female_9);
                    sounds.add(R.raw.female_10);
                    break;
                default:break;
            }
            switch (i4){
                case 0:
                    if(i1 == 0 && i2 == 0 && i3 == 0){
                        sounds.add(R.raw.female_0);
                    }
                    break;
                case 1:
                    sounds.add(R.raw.female_1);
                    break;
                case 2:
                    if(i1 == 0 && i2 == 0 && i3 == 0){
                        sounds.add(R.raw.female_chinese_two);
                    }else{
                        sounds.add(R.raw.female_2);
                    }
                    break;
                case 3:
                    sounds.add(R.raw.female_3);
                    break;
                case 4:
                    sounds.add(R.raw.female_4);
                    break;
                case 5:
                    sounds.add(R.raw.female_5);
                    break;
                case 6:
                    sounds.add(R.raw.female_6);
                    break;
                case 7:
                    sounds.add(R.raw.female_7);
                    break;
                case 8:
                    sounds.add(R.raw.female_8);
                    break;
                case 9:
                    sounds.add(R.raw.female_9);
                    break;
                default:break;
            }
        }
        return sounds;
    }

    /**
     * 释放资源
     */
    public void release(){
        // Cancels and purges the timer first so that no new tick is scheduled against the released
        // pool.
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        if(mSoundPool != null){
            mSoundPool.release();
        }
        // A null pool makes repeatPlaySingleSound and timer ticks stop. The play methods call load
        // on the pool without checking, so they must not be called after release.
        mSoundPool = null;
    }
}
