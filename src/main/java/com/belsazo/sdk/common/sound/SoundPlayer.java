/*
 * Plays voice prompts through a one-stream SoundPool and lowers the music player's volume while
 * they play. A play call first stops what is playing and resets the counters, then loads every
 * resource asynchronously. The load listener queues each loaded sound and, once the number of
 * loads reaches the expected count, submits the play task to a single-thread executor. That task
 * plays the queued sounds in order and sleeps for each sound's listed gap, so one prompt finishes
 * before the next starts. When the queue is empty, the task restores the music volume.
 */
package com.belsazo.sdk.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 声音播放控制器 有3点特别处理
 * 1. 当播放人声时，降低歌曲的音量
 * 2. 记录播放的SoundPool.play返回的StreamID,在停止时可用来停止播放
 * 3. 多条记录同时播放时，通过sleep控制声音的播放（播放一条到时间后再播放下一条）
 */
public class SoundPlayer {
    /**
     * With only one stream allowed, the pool plays one sound at a time, which matches the
     * one-by-one playback the play task enforces.
     */
    private final int MAX_STREAMS = 1; //最大流限制
    private SoundPool mSoundPool;
    /**
     * Holds the wait time in milliseconds after each sound, indexed by play order.
     * setPlayResources copies it from the caller.
     */
    private long[] mSeparateTime; //播放间隔时间数组
    private Queue<Integer> mPreparedSoundId; //已加载了的SOUND ID 的队列
    private Queue<Integer> mPlayedStreamId; //已播放的声音 STREAM ID 的队列
    private int iResIdCount; //资源队列的数量
    private ThreadPoolExecutor controlSoundExecutor; //声音播放控制线程池
    private int iLoadIndex; //加载的资源的计数器
    /**
     * Counts how many sounds the current batch has played. It is reset to 0 in setPlayResources,
     * and the value 0 is what triggers lowering the music volume.
     */
    private int iPlayedIndex; // 已播放的SOUNDID的计数器，对应mSeparateTime的index, 当前加载到时间数组的第几个了
    private final float lowMusicVolumeRatio = 0.1f; //播放声音时歌曲降低到的音量比例
    /**
     * Runs when SoundPool finishes decoding a sound. It is registered on the pool in
     * setPlayResources before any load is started.
     */
    private final SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool sp, int soundId, int status) {
            // Status 0 means the load succeeded. A failed load is not counted, so if any load
            // fails the count never reaches iResIdCount and the play task is not submitted for
            // that batch.
            if (status == 0) {
                addPreparedSoundId(soundId);
                setLoadIndex(getLoadIndex() + 1);
                //所有资源都准备好后再播放
                if (getLoadIndex() >= getResIdCount()) {
                    getThreadPoolExecutor().execute(myPlayRunnable);// 提交声音到soundPool播放的任务 //todo: 可优化为有声音才提交任务
                }
            }
        }
    };
    /**
     * 将声音提交到soundPool, 当有多条语音时，需要同步处理（此线程可不停的检查已加载的音频队列并播放）
     */
    private final Runnable myPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Drains the prepared queue one sound at a time: play it, wait for its gap, then
            // unload it. The loop ends when the queue is empty, and the thread is then free for
            // the next submitted task.
            int soundId;
            while (true) {
                soundId = getPreparedSoundId();
                // getPreparedSoundId returns -1 when the queue is empty, because the queue holds
                // no negative ids.
                if (soundId < 0) {
                    resetMusicVolume();//恢复歌曲的音量
                    break;//把队列里的加载完毕的声音都提交到SoundPool播放了后，就退出循环结束此线程
                }
                int streamId;
                //todo: 在这里可做插队控制,如检测到isBusy时，新的语音优先级更高时插队，比如开始运动这样的提示
                long delayTime = 0;
                // Only the first sound of a batch lowers the music, to 0.1 of full volume. Later
                // sounds in the same batch find the music already lowered.
                if (getPlayedIndex() == 0) {
                    lowMusicVolume();//降低歌曲音量
                }
                //soundPool play完成后会开始播放，不用等待播放完成 播放方法
                SoundPool pool = getSoundPool();
                // The arguments give full left and right volume, priority 1, loop 0 (play once)
                // and normal rate. The call returns as soon as playback starts, which is why the
                // task has to sleep afterwards.
                streamId = pool.play(soundId, 1, 1, 1, 0, 1);
                // Without a gap array, the task plays one sound and returns without waiting or
                // unloading.
                if (getSeparateTime() == null) {
                    break;//没有记录播放间隔的数组，直接播放一条记录后就退出
                }
                //当已播放的语音索引和配置的播放时间长度有效时，才获取播放时间，否则时间长度为0，不等待
                if (getPlayedIndex() < getSeparateTime().length) {
                    delayTime = getSeparateTime()[getPlayedIndex()];
                }
                //播放计数器+1
                setPlayedIndex(getPlayedIndex() + 1);

                // The stream id is recorded before the sleep so that stopAll can stop this stream
                // while it is still sounding. The sound is unloaded only after its wait has ended.
                waitStoreStream(streamId, delayTime);
                pool.unload(soundId);
            }
        }
    };

    public SoundPlayer() {
        clear();
    }

    private Context getContext() {
        return MixApp.getContext();
    }

    /**
     * 播放器单例
     *
     * @return
     */
    private SoundPool getSoundPool() {
        // Created lazily and set back to null by releaseResource, so the next call after a release
        // builds a fresh pool.
        if (this.mSoundPool == null) {
            this.mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        }
        return this.mSoundPool;
    }

    /**
     * 往播放资源队列中添加的资源
     *
     * @param soundId
     */
    private synchronized void addPreparedSoundId(int soundId) {
        try {
            getPreparedSoundQueue().offer(soundId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放资源队列
     *
     * @return
     */
    private Queue<Integer> getPreparedSoundQueue() {
        if (this.mPreparedSoundId == null) {
            this.mPreparedSoundId = new LinkedList<Integer>();
        }
        return this.mPreparedSoundId;
    }

    /**
     * 播放过的声音流ID队列
     *
     * @return
     */
    private Queue<Integer> getPlayedSoundQueue() {
        if (this.mPlayedStreamId == null) {
            this.mPlayedStreamId = new LinkedList<Integer>();
        }
        return this.mPlayedStreamId;
    }

    /**
     * 线程池对象
     *
     * @return
     */
    private ThreadPoolExecutor getThreadPoolExecutor() {
        if (this.controlSoundExecutor == null) {
            // One core thread, one maximum thread and an unbounded queue mean submitted play tasks
            // run strictly one after another in submit order.
            this.controlSoundExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return this.controlSoundExecutor;
    }

    /**
     * 加载声音索引
     *
     * @param iCount
     */
    private synchronized void setLoadIndex(int iCount) {
        this.iLoadIndex = iCount;
    }

    /**
     * 根据播放位置获取对应已加载的资源ID
     *
     * @return
     */
    private synchronized int getPreparedSoundId() {
        // poll returns null on an empty queue, and that case is mapped to -1.
        Integer sound = getPreparedSoundQueue().poll();
        return sound == null ? -1 : sound.intValue();
    }

    /**
     * 设置播放索引
     *
     * @param iIndex
     */
    private synchronized void setPlayedIndex(int iIndex) {
        this.iPlayedIndex = iIndex;
    }

    /**
     * 降低歌曲音量
     */
    private void lowMusicVolume() {
        PlayerController.getInstance().setVolume(lowMusicVolumeRatio);
    }

    /**
     * 恢复歌曲的播放音量到正常状态
     */
    private void resetMusicVolume() {
        PlayerController.getInstance().setVolume(1.0f);
    }

    /**
     * 获取加载声音索引
     *
     * @return
     */
    private int getLoadIndex() {
        return iLoadIndex;
    }

    /**
     * 获取播放到第几个了
     *
     * @return
     */
    private int getPlayedIndex() {
        return iPlayedIndex;
    }

    /**
     * 获取播放资源的数量
     *
     * @return
     */
    private int getResIdCount() {
        return iResIdCount;
    }

    private void setResIdCount(int iCount) {
        this.iResIdCount = iCount;
    }

    /**
     * 获取资源时间间隔数组
     *
     * @return
     */
    private long[] getSeparateTime() {
        return mSeparateTime;
    }

    /**
     * 设置播放资源和时间间隔
     *
     * @param iResIds
     * @param iTime
     * @return
     */
    private synchronized boolean setPlayResources(int[] iResIds, long[] iTime) {
        boolean bSuccess = false;
        // Invalid input returns false and leaves the current playback, counters and listener
        // untouched.
        if (iResIds != null && iTime != null && iResIds.length == iTime.length) {
            // Stops the previous batch and clears its queues before the counters are reset, so
            // leftover sounds or stream ids cannot mix into the new batch.
            stopAll();
            setResIdCount(iResIds.length);
            // The array is cloned, so later changes to the caller's array do not change the gaps.
            mSeparateTime = iTime.clone();
            getSoundPool().setOnLoadCompleteListener(loadCompleteListener);
            //初始化音频索引，已播放的音频索引
            setLoadIndex(0);
            setPlayedIndex(0);
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * 根据设置的间隔保存流ID，并等待
     *
     * @param streamId
     * @param delayTime
     */
    private void waitStoreStream(int streamId, long delayTime) {
        //播放一个加一个到已播放的队列
        getPlayedSoundQueue().offer(streamId);
        // Sleeps on the executor thread. If stopAll's shutdownNow interrupts the sleep, the
        // exception is printed and the loop continues with the next queue poll.
        try {
            //控制间隔
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除语音计数器
     */
    private void clear() {
        this.iResIdCount = 0;
        this.iPlayedIndex = 0;
        this.iLoadIndex = 0;
    }

    /**
     * 释放所需要的资源
     */
    public void releaseResource() {
        // Stops playback first, then releases the pool and drops every lazily built object. The
        // getters recreate them if the player is used again.
        stopAll();
        if (this.mSoundPool != null) {
            getSoundPool().release();
        }
        this.mSoundPool = null;
        if (mPlayedStreamId != null) {
            getPlayedSoundQueue().clear();
        }
        this.mPlayedStreamId = null;
        if (this.mPreparedSoundId != null) {
            getPreparedSoundQueue().clear();
        }
        this.mPreparedSoundId = null;
        if (this.controlSoundExecutor != null) {
            getThreadPoolExecutor().shutdown();
        }
        this.controlSoundExecutor = null;
    }

    /**
     * 播放单条语音
     *
     * @param iResId
     */
    public void playSingleSound(int iResId) {
        int[] resIds = new int[1];
        resIds[0] = iResId;
        long[] times = new long[1];
        // For example, R.raw.cheer gives 3000. The task then plays it, waits 3 s, unloads it and
        // restores the music volume.
        times[0] = getTimeSpaceById(iResId);
        if (setPlayResources(resIds, times)) {
            getSoundPool().load(getContext(), iResId, 1);
        }
    }

    /**
     * 播放单条语音（文件）
     *
     * @param sFilename
     */
    public void playSingleSound(String sFilename) {
        if (sFilename != null && !sFilename.isEmpty()) {
            int[] resIds = new int[1];
            long[] times = new long[1];
            // A file is played with a fixed 100 ms gap instead of a lookup by resource id.
            times[0] = 100;
            if (setPlayResources(resIds, times)) {
                getSoundPool().load(sFilename, 1);
            }
        }
    }

    /**
     * 播放多条语音
     *
     * @param iResIds 将所有的资源发到解码线程，然后监听解码后，按播放时间顺序到发音类
     * @param iTime   播放间隔时间数组
     */
    public void playMultiSounds(int[] iResIds, long[] iTime) {
        if (iResIds != null && iTime != null && iResIds.length == iTime.length) {
            if (setPlayResources(iResIds, iTime)) {
                // Loads can complete in any order. Sounds enter the prepared queue in completion
                // order, which is the order the play task uses.
                for (int i = 0; i < iResIds.length; i++) {
                    getSoundPool().load(getContext(), iResIds[i], 1);
                }
            }
        }
    }

    public void playMultiSounds(ArrayList<Integer> iResIds, long[] iTime) {
        if (iResIds != null && !iResIds.isEmpty() && iTime != null) {
            int[] resIds = new int[iResIds.size()];
            for (int i = 0; i < iResIds.size(); i++) {
                resIds[i] = iResIds.get(i);
            }
            // The caller's list is emptied after it is copied. The iTime length is checked only in
            // the array overload, which ignores the call if the lengths differ.
            iResIds.clear();
            playMultiSounds(resIds, iTime);
        }
    }

    /**
     * 停止播放并清除声音池
     */
    private void stopAll() {
        Integer streamId = null;
        // Each recorded stream id is stopped in the pool before the queues are cleared.
        while ((streamId = getPlayedSoundQueue().poll()) != null) {
            getSoundPool().stop(streamId);
        }
        getPlayedSoundQueue().clear();
        getPreparedSoundQueue().clear();
        if (this.controlSoundExecutor != null) {
            // shutdownNow interrupts a sleeping play task and drops any queued ones. The field is
            // then set to null, so the next submit creates a new executor.
            getThreadPoolExecutor().shutdownNow();
        }
        this.controlSoundExecutor = null;
    }

    public int getTimeSpaceById(int ResId) {
        int timeSpace = 0;
        // Maps a resource id to the gap in milliseconds before the next prompt. Ids that are not
        // listed fall through to the default of 800 ms.
        switch (ResId) {
            case R.raw.cheer:
            case R.raw.urge: {
                timeSpace = 3000;
                break;
            }
            case R.raw.female_1:
            case R.raw.female_0:
            case R.raw.female_2:
            case R.raw.female_3:
            case R.raw.female_4:
            case R.raw.female_5:
            case R.raw.female_6:
            case R.raw.female_7:
            case R.raw.female_8:
            case R.raw.female_chinese_two:
            case R.raw.female_chinese_one:
            case R.raw.female_9:
            case R.raw.female_10: {
                timeSpace = 400;
                break;
            }
            case R.raw.female_posture:
            case R.raw.female_km_1:
            case R.raw.female_5_challenge_full_marathon:
            case R.raw.female_full_marathon:
            case R.raw.female_5_challenge_half_marathon:
            case R.raw.female_5_finish_full_marathon:
            case R.raw.female_half_marathon:
            case R.raw.female_challenge_full_marathon:
            case R.raw.female_incream_speed:
            case R.raw.female_steps: {
                timeSpace = 4500;
                break;
            }
            case R.raw.female_score_b:
            case R.raw.female_drink_2:
            case R.raw.female_enjoy:
            case R.raw.female_breath:
            case R.raw.female_find_rhythm:
            case R.raw.female_challenge_for_confidence:
            case R.raw.female_hold_rhythm:
            case R.raw.female_inertia:
            case R.raw.female_most_difficult:
            case R.raw.female_focus_on_aim:
            case R.raw.female_challenge_for_self:
            case R.raw.female_no_hurry:
            case R.raw.female_reserve_runner:
            case R.raw.female_runner: {
                timeSpace = 3500;
                break;
            }
            case R.raw.female_calories:{
                timeSpace = 1300;
                break;
            }
            case R.raw.female_sport_continue:
            case R.raw.female_sport_finish:
            case R.raw.female_sport_pause:
            case R.raw.female_have_sport:
            case R.raw.female_consume:{
                timeSpace = 1500;
                break;
            }
            case R.raw.female_drink_1:
            case R.raw.female_increase_energy:
            case R.raw.female_no_aim_no_power:
            {
                timeSpace = 2500;
                break;
            }
            case R.raw.female_hour:
            case R.raw.female_minute:{
                timeSpace = 700;
                break;
            }
            case R.raw.female_use_time:
            case R.raw.female_second:
            case R.raw.female_km:
            case R.raw.female_kcal:{
                timeSpace = 1000;
                break;
            }
            case R.raw.female_last_km:{
                timeSpace = 2000;
                break;
            }
            case R.raw.female_score_a:
            case R.raw.female_reduce_speed:{
                timeSpace = 5500;
                break;
            }
            case R.raw.female_long_minute:{
                timeSpace = 600;
                break;
            }
            default:{
                timeSpace = 800;
                break;
            }
        }
        return timeSpace;
    }
}
