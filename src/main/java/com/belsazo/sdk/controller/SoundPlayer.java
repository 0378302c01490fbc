/*
 * Speaks workout prompts (numbers, durations, distances, a countdown) by turning values into
 * ordered lists of raw voice-clip resources, from a male or female set chosen by toneType, and
 * playing them one after another through a SoundPool. A play request recreates the pool, stores
 * the clip list with a pause time per clip, and loads every clip. The load listener queues each
 * successfully loaded sample id. Once all clips have loaded, it sets the playing flag and, on
 * first use, starts one background runnable on a single-thread executor. That runnable lowers the
 * volume of the MyConfig player, plays the queued samples with their pauses, then restores the
 * volume and recreates the pool. The load callback, the play thread and callers share the indexes,
 * queues and flags, with small synchronized setters for most writes.
 */
package com.belsazo.sdk.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SoundPlayer {

	/**
	 * Cap on streams the pool plays at once; it bounds overlap when a clip runs longer than its
	 * pause.
	 */
	private final int MAX_STREAMS=4;

	private MyConfig myconfig=MyConfig.getInstance();

	private SoundPool mSoundPool;
	/**
	 * Resource ids of the current sequence; outside loading, only its null state and length are
	 * used, since playback uses loaded sample ids.
	 */
	private int[] mResIds;
	/**
	 * Pause in milliseconds for each clip, matched to mResIds by position.
	 */
	private long[] mSeperateTime;


	/**
	 * Stream ids returned by SoundPool.play, kept so stopAll can stop each one before the pool is
	 * released.
	 */
	private Queue<Integer> mPlayedStreamId;
	/**
	 * Sample ids whose load finished with status 0, taken first-in first-out by the play thread,
	 * so clips sound in the order their loads complete.
	 */
	private Queue<Integer> mPreparedSoundId;

	/**
	 * Clips played so far in the current sequence; 0 marks the first clip, and it indexes
	 * mSeperateTime.
	 */
	private int iPlayedIndex = 0;
	/**
	 * Successful loads so far; playback may start once this reaches mResIds.length.
	 */
	private int iLoadIndex = 0;

	/**
	 * Volatile so a clear made on another thread is seen by the play loop.
	 */
	private volatile boolean bLoop = true;

	/**
	 * Left and right volume for every play call; nothing in this class changes it.
	 */
	private float soundVolumeRatio = 1.0f;
	/**
	 * Volume restored on the MyConfig player after a sequence: current music-stream volume over
	 * its maximum, e.g. 6 of 15 gives 0.4, refreshed whenever the pool is initialised.
	 */
	private float musicVolumeRatio = 1.0f;

	private final float lowMusicVolumeRatio = 0.1f;

	/**
	 * Set once every clip of a sequence has loaded, cleared after its last pause; the play thread
	 * idles while false.
	 */
	private boolean bPlayingDuration = false;

	private Context mContext;

	/**
	 * Keeps the play runnable from being submitted twice; with one worker and an unbounded queue,
	 * a second task would only wait behind the endless loop.
	 */
	private boolean bPlayThreadStarted = false;

	private final ThreadPoolExecutor controlSoundExecutor=new ThreadPoolExecutor(
			1, 1, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	
	/**
	 * Male and female voice
	 */
	private final int[] numbervoice_male = { R.raw.male_0, R.raw.male_1, R.raw.male_2, R.raw.male_3,
			R.raw.male_4,R.raw.male_5, R.raw.male_6, R.raw.male_7, R.raw.male_8, R.raw.male_9 };
	/**
	 * Index d holds the clip for digit d, so a digit value indexes the table directly.
	 */
	private final int[] numbervoice_female = { R.raw.female_0, R.raw.female_1, R.raw.female_2, R.raw.female_3,
			R.raw.female_4,R.raw.female_5, R.raw.female_6, R.raw.female_7, R.raw.female_8, R.raw.female_9 };
	
	/**
	 * Ordered thousand, hundred, ten so loop position i in numberToVoiceMode1 picks units[i].
	 */
	private final int[] unit_male = { R.raw.male_thousand, R.raw.male_hundred, R.raw.male_10 };
	private final int[] unit_female={ R.raw.female_thousand, R.raw.female_hundred, R.raw.female_10};

	private final int[] countdown_male = { R.raw.male_3, R.raw.male_2, R.raw.male_1, R.raw.male_go };
	private final int[] countdown_female = { R.raw.female_3, R.raw.female_2, R.raw.female_1, R.raw.female_go };

	public SoundPlayer(Context context) {
		mContext = context;
		initSoundPool();

		setLoopFlag(true);
	}
	/**
	 * Synchronized with getPreparedSoundId because the load callback adds while the play thread
	 * removes; ignored once the queue is released.
	 */
	private synchronized void addPreparedSoundId(int iNewId){
		if(mPreparedSoundId!=null){
			mPreparedSoundId.offer(iNewId);
		}
	}
	private synchronized void setLoopFlag(boolean bLoopFlag){
		bLoop=bLoopFlag;
	}
	private synchronized void setLoadIndex(int iSoundId){

		iLoadIndex = iSoundId;
	}
	private synchronized void setPlayingDurationFlag(boolean bFlag){

		bPlayingDuration = bFlag;
	}
	/**
	 * -1 when nothing is queued or the queue has been released.
	 */
	private synchronized int getPreparedSoundId(){
		if(mPreparedSoundId!=null&&!mPreparedSoundId.isEmpty()){
			return mPreparedSoundId.poll();
		}
		else{
			return -1;
		}
	}
	private synchronized void setPlayedIndex(int iIndex){

		iPlayedIndex=iIndex;
	}
	/**
	 * Copies both arrays and restarts the counters and flag for a new sequence; null or
	 * unequal-length arrays are ignored, leaving the previous state.
	 */
	private synchronized void setPlayResources(int[] resIds, long[] seperateTime){
		if(resIds!=null&&seperateTime!=null&&resIds.length==seperateTime.length){
			mResIds=resIds.clone();
			mSeperateTime=seperateTime.clone();

			setLoadIndex(0);
			setPlayedIndex(0);
			setPlayingDurationFlag(false);
		}
	}
	/**
	 * Leaves the previous ratio if no AudioManager is returned.
	 */
	private void getVolumeRatio(){
		AudioManager am= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		if(am!=null){
			float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  //最大音量
			float audioCurrentVolumn=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			musicVolumeRatio = audioCurrentVolumn / audioMaxVolumn;
		}
	}
	/**
	 * Reuses an existing pool but always empties both queues; without a context nothing is
	 * created.
	 */
	private void initSoundPool() {

		if (mContext != null) {

			if (mSoundPool == null) {
				mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			}
			if(mPlayedStreamId==null){
				mPlayedStreamId = new LinkedList<Integer>();
			}
			mPlayedStreamId.clear();
			if(mPreparedSoundId==null){
				mPreparedSoundId = new LinkedList<Integer>();
			}
			mPreparedSoundId.clear();

			getVolumeRatio();

		}

	}


	private void lowMusicVolume(){
		if(myconfig.getPlayer()!=null){
			myconfig.getPlayer().setVolume(lowMusicVolumeRatio);
		}
	}
	private void resetMusicVolume(){
		if(myconfig.getPlayer()!=null){
			myconfig.getPlayer().setVolume(musicVolumeRatio);
		}
	}

	/**
	 * The pause is slept right after a clip starts, so it sets the gap between clip starts.
	 * Example: have_sport, five, minute start at 0, 1500 and 1900 ms, and the pool is recreated
	 * 700 ms after the last start.
	 */
	private final Runnable myPlayRunnable=new Runnable() {
		@Override
		public void run() {
			long waiteTime=0;
			int iStream=-1;
			int iSound=-1;
			while(true){
				// bLoop is set to true when the thread is submitted and cleared by releaseResource,
				// which ends the thread.
				if(!bLoop){
					break;
				}
				waiteTime=0;
				// Local copy so the null check and the play call see the same pool even if another
				// thread replaces the field.
				SoundPool pool=mSoundPool;
				if(!bPlayingDuration||pool==null||(mPreparedSoundId==null||mPreparedSoundId.isEmpty()))
					waiteTime=500;
				if(waiteTime>0){
					try {
						Thread.sleep(waiteTime);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				// Music is ducked only before the first clip of a sequence.
				if(iPlayedIndex == 0){
					lowMusicVolume();
				}
				iSound= getPreparedSoundId();
				// Priority 1, no looping, normal rate.
				iStream=pool.play(iSound,
						soundVolumeRatio, soundVolumeRatio,
						1, 0, 1.0f);

				if(myconfig.isLogOut()){
					Log.d(myconfig.getTag(), "play stream:"+iStream+",sound:"+iSound);
				}

				waiteTime=0;

				if(mResIds!=null&&mSeperateTime!=null){

					// A clip beyond the pause table gets no pause instead of an index error.
					if(iPlayedIndex<mSeperateTime.length)
						waiteTime=mSeperateTime[iPlayedIndex];

					setPlayedIndex(iPlayedIndex+1);

					waitStoreStream(iStream, waiteTime);

					// After the last clip iPlayedIndex equals both mResIds.length and iLoadIndex,
					// so control falls through to finish the sequence; earlier clips loop back for
					// the next sample.
					if(iPlayedIndex>iLoadIndex||iPlayedIndex<mResIds.length)
						continue;
				}
				else{
					break;
				}

				// Finishing: restore music, stop playing until the next sequence loads, and
				// recreate the pool, which also stops tracked streams and empties both queues.
				resetMusicVolume();
				setPlayingDurationFlag(false);
				resetSoundPoll();

			}
		}
	};

	private final SoundPool.OnLoadCompleteListener loadCompleteListener=new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId,
								   int status) {
			// A failed load (non-zero status) is neither queued nor counted, so its sequence never
			// reaches the count that starts playback.
			if (0 == status) {
				addPreparedSoundId(sampleId);
				setLoadIndex(iLoadIndex+1);
				// Returns early while loads are outstanding or when the pool or sequence is gone.
				if(mSoundPool!=null&&mResIds!=null){
					if(iLoadIndex<mResIds.length){
						return;
					}
				}
				else{
					return;
				}
				setPlayingDurationFlag(true);
				// The single play thread is submitted once and then keeps polling until
				// releaseResource; later sequences only set the duration flag again.
				if(!bPlayThreadStarted){
					bPlayThreadStarted=true;
					setLoopFlag(true);
					controlSoundExecutor.execute(myPlayRunnable);
				}
			}
		}
	};
	/**
	 * The stream is recorded before sleeping so stopAll can reach it during the pause.
	 */
	private void waitStoreStream(int iStreamId,long waiteTime){
		if(mPlayedStreamId!=null){
			mPlayedStreamId.offer(iStreamId);
		}
		try {
			Thread.sleep(waiteTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	private void resetSoundPoll(){
		releaseSoundPool();
		initSoundPool();
	}


	/**
	 * The play thread exits at its next bLoop check, after the current pause or idle wait.
	 * Afterwards playSingleSound does nothing without a pool, while the multi-sound methods
	 * recreate it through resetSoundPoll.
	 */
	public void releaseResource(){
		setLoopFlag(false);
		bPlayThreadStarted=false;
		releaseSoundPool();
	}

	/**
	 * Streams are stopped before release drops the pool; nulling the queues turns their
	 * synchronized accessors into no-ops until the next init.
	 */
	private void releaseSoundPool(){
		stopAll();

		if(mSoundPool!=null)
			mSoundPool.release();
		mSoundPool = null;

		if(mPlayedStreamId!=null)
			mPlayedStreamId.clear();
		mPlayedStreamId=null;

		if(mPreparedSoundId!=null)
			mPreparedSoundId.clear();
		mPreparedSoundId=null;
	}

	/**
	 * mSoundPool here is the fresh pool made by resetSoundPoll; the pause comes from
	 * getTimeSpaceById.
	 */
	public void playSingleSound(int resId){
		if(mSoundPool!=null){
			resetSoundPoll();

			int[] soundIds=new int[1];
			soundIds[0]=resId;
			long[] soundSeperate=new long[1];
			soundSeperate[0] = getTimeSpaceById(resId);

			setPlayResources(soundIds, soundSeperate);
			mSoundPool.setOnLoadCompleteListener(loadCompleteListener);
			mSoundPool.load(mContext, resId, 1);
		}
	}

	/**
	 * Resource id 0 only gives the sequence a length of one; the pause is a fixed 100 ms.
	 */
	public void playSingleSound(String sFilename){

		if (null != mSoundPool &&sFilename!=null&&!sFilename.isEmpty()) {
			resetSoundPoll();

			int[] soundIds=new int[1];
			soundIds[0]=0;
			long[] soundSeperate=new long[1];
			soundSeperate[0] = 100;

			setPlayResources(soundIds, soundSeperate);
			mSoundPool.setOnLoadCompleteListener(loadCompleteListener);

			mSoundPool.load(sFilename, 1);
		}

	}



	/**
	 * Each load fires its own completion, so a duplicated id loads and plays as a separate sample.
	 */
	public void playMutilSounds(int[] resIds,long[] seperateTime){
		if(resIds==null||seperateTime==null){
			return;
		}

		resetSoundPoll();

		setPlayResources(resIds,seperateTime);

		mSoundPool.setOnLoadCompleteListener(loadCompleteListener);
		for(int i=0;i<resIds.length;i++)
			mSoundPool.load(mContext, resIds[i], 1);
	}



	/**
	 * Takes minutes; the bound keeps hours at most 9999, the largest value numberToVoiceMode1
	 * accepts. Example: 125 gives hours 2 and minutes 5, spoken as have_sport, chinese_two, hour,
	 * five, minute.
	 */
	private ArrayList<Integer> getRunDurationList(int toneType,int min){

		if(min<0||min>=600000){
			return null;
		}


		ArrayList<Integer> hour = null;
		ArrayList<Integer> minute = null;

		int hourValue=min/60;

		min=min%60;

		if(hourValue>0){
			hour=numberToVoiceMode1(toneType, hourValue);
		}

		// Minutes are spoken when non-zero, or when there are no hours, so 0 gives have_sport,
		// zero, minute while 120 ends at hour.
		if(min!=0||hourValue==0){
			minute=numberToVoiceMode1(toneType, min);
		}

		if(hour==null&&minute==null){
			return null;
		}

		ArrayList<Integer> mutilSounds=new ArrayList<Integer>();

		switch(toneType){
			case 0:{ //male
				mutilSounds.add(R.raw.male_have_sport);
				if(hour!=null){
					mutilSounds.addAll(hour);
					mutilSounds.add(R.raw.male_hour);
				}
				if(minute!=null){
					mutilSounds.addAll(minute);
					mutilSounds.add(R.raw.male_minute);
				}
			} break;
			default:{ //female
				mutilSounds.add(R.raw.female_have_sport);
				if(hour!=null){
					mutilSounds.addAll(hour);
					mutilSounds.add(R.raw.female_hour);
				}
				if(minute!=null){
					mutilSounds.addAll(minute);
					mutilSounds.add(R.raw.female_minute);
				}
			} break;
		}

		if(hour!=null){
			hour.clear();
		}
		if(minute!=null){
			minute.clear();
		}
		return mutilSounds;
	}

	
	/**
	 * Splits at the first dot: the integer part is spoken as a number, the fraction digit by
	 * digit. Example: "3.25" gives have_sport, three, dot, two, five, km, and "12" gives
	 * have_sport, ten, two, km. A non-numeric integer part makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private ArrayList<Integer> getRunDistanceList(int toneType,String sDistance){
		if(sDistance==null||sDistance.isEmpty()){
			return null;
		}

		int iIndex = sDistance.indexOf(".");
		int iInt = -1;

		if(iIndex!=-1){
			iInt = Integer.parseInt(sDistance.substring(0, iIndex));
		}
		else{
			iInt = Integer.parseInt(sDistance);
		}
		ArrayList<Integer> values1 = numberToVoiceMode1(toneType, iInt);
		// Without a dot iIndex is -1 and this reads the whole string, but the result is then
		// unused; a non-digit in the fraction gives null, leaving just the dot clip.
		ArrayList<Integer> values2 = numberToVoiceMode2(toneType, sDistance.substring(iIndex+1));
		
		ArrayList<Integer> mutilSounds=new ArrayList<Integer>();
		switch(toneType){
		case 0:{ //male
			mutilSounds.add(R.raw.male_have_sport);
			// An integer part below 0 or above 9999 yields null and is left out.
			if(values1!=null)
				mutilSounds.addAll(values1);
			
			if(iIndex!=-1){
				mutilSounds.add(R.raw.male_dot);
				if(values2!=null)
					mutilSounds.addAll(values2);
			}
			
			mutilSounds.add(R.raw.male_km);
		} break;
		default:{ //female
			mutilSounds.add(R.raw.female_have_sport);
			if(values1!=null)
				mutilSounds.addAll(values1);
			
			if(iIndex!=-1){
				mutilSounds.add(R.raw.female_dot);
				if(values2!=null)
					mutilSounds.addAll(values2);
			}
			
			mutilSounds.add(R.raw.female_km);
		} break;
		}
		
		if(values1!=null){
			values1.clear();}
		if(values2!=null){
			values2.clear();}
		return mutilSounds;
	}

	/**
	 * Index 0 of a duration list is always its have_sport clip, which is swapped for use_time so
	 * the distance's opening is not repeated; null unless both parts are built.
	 */
	private ArrayList<Integer> getRunScoreList(int toneType,String sDistance, int min) {
		ArrayList<Integer> distanceList = getRunDistanceList(toneType, sDistance);
		ArrayList<Integer> durationList = getRunDurationList(toneType, min);

		if(distanceList==null||durationList==null){
			if(distanceList!=null){
				distanceList.clear();
			}
			if (durationList!=null){
				durationList.clear();
			}
			return null;
		}
		ArrayList<Integer> mutilSounds=new ArrayList<Integer>();
		mutilSounds.addAll(distanceList);
		switch(toneType){
			case 0:{ //male
				durationList.set(0, R.raw.male_use_time);
			} break;
			default:{ //female
				durationList.set(0, R.raw.female_use_time);
			} break;
		}
		mutilSounds.addAll(durationList);
		if(distanceList!=null){
			distanceList.clear();
		}
		if (durationList!=null){
			durationList.clear();
		}

		return mutilSounds;
	}

	/**
	 * Empties the caller's list after copying it into the array.
	 */
	private void playMutilSounds(ArrayList<Integer> sounds, long[] seperateTime){
		if(sounds==null||sounds.isEmpty()||seperateTime==null){
			return;
		}
		int[] resIds =new int[sounds.size()];
		for(int i=0;i<sounds.size();i++){
			resIds[i]=sounds.get(i).intValue();
		}
		sounds.clear();
		playMutilSounds(resIds, seperateTime);
	}

	/**
	 * toneType 0 selects male clips, any other value female.
	 */
	public void playRunDuration(int toneType,int min){
		ArrayList<Integer> sounds = getRunDurationList(toneType, min);
		if(sounds!=null&&sounds.size()!=0){
			playMutilSounds(sounds,getTimeSpaceByRes(sounds));
		}
	}
	
	public void playRunScore(int toneType,String sDistance, int min){
		ArrayList<Integer> sounds = getRunScoreList(toneType, sDistance,min);
		if(sounds!=null&&sounds.size()!=0){
			playMutilSounds(sounds,getTimeSpaceByRes(sounds));
		}
	}

	/**
	 * Pause in milliseconds after a clip starts; every clip not listed, including each digit and
	 * unit clip, gets 400.
	 */
	private int getTimeSpaceById(int resId){
		int seperateTime=400;
		switch (resId){
			case R.raw.male_have_sport:{
				seperateTime = 1500;
			} break;
			case R.raw.female_have_sport:{
				seperateTime = 1500;
			} break;
			case R.raw.male_use_time:{
				seperateTime = 900;
			} break;
			case R.raw.female_use_time:{
				seperateTime = 900;
			} break;
			case R.raw.male_km:{
				seperateTime = 700;
			} break;
			case R.raw.female_km:{
				seperateTime = 700;
			} break;
			case R.raw.male_dot:{
				seperateTime = 400;
			} break;
			case R.raw.female_dot:{
				seperateTime = 400;
			} break;
			case R.raw.cheer:{
				seperateTime = 3000;
			} break;
			case R.raw.urge:{
				seperateTime = 3000;
			} break;
			case R.raw.male_hour:{
				seperateTime = 700;
			} break;
			case R.raw.female_hour:{
				seperateTime = 700;
			} break;
			case R.raw.male_minute:{
				seperateTime = 700;
			} break;
			case R.raw.female_minute:{
				seperateTime = 700;
			} break;
			case R.raw.male_sport_continue:{
				seperateTime = 1500;
			} break;
			case R.raw.female_sport_continue:{
				seperateTime = 1500;
			} break;
			case R.raw.male_sport_finish:{
				seperateTime = 1500;
			} break;
			case R.raw.female_sport_finish:{
				seperateTime = 1500;
			} break;
			case R.raw.male_sport_pause:{
				seperateTime = 1500;
			} break;
			case R.raw.female_sport_pause:{
				seperateTime = 1500;
			} break;
		}
		return seperateTime;
	}
	/**
	 * Null for empty input, otherwise one pause per clip in list order.
	 */
	private long[] getTimeSpaceByRes(ArrayList<Integer> resIds){
		long[] seperateTime=null;
		if(resIds!=null&&!resIds.isEmpty()){
			seperateTime=new long[resIds.size()];
			for(int i=0;i<seperateTime.length;i++){
				seperateTime[i]=getTimeSpaceById(resIds.get(i));
			}
		}
		return seperateTime;
	}
	
	public void playRunDistance(int toneType, String distance) {
		ArrayList<Integer> sounds = getRunDistanceList(toneType, distance);
		if(sounds!=null&&sounds.size()!=0){
			playMutilSounds(sounds,getTimeSpaceByRes(sounds));
		}
	}

	/**
	 * No-op when the pool or the queue is gone.
	 */
	private void stopAll(){
		
		if(mSoundPool!=null&&mPlayedStreamId!=null){
			Integer iStreamId;
			while(true){
				iStreamId=mPlayedStreamId.poll();
				if(iStreamId==null)
					break;
				mSoundPool.stop(iStreamId);
			}
			mPlayedStreamId.clear();
		}
	}

	/**
	 * The four clips start a second apart, and the pool is recreated four seconds after the first.
	 */
	public void playCounterDown(int toneType){
		int[] ids=null;
		switch(toneType){
		case 0: { // male
			ids = countdown_male;
		} break;
		default:{ // female
			ids = countdown_female;
		} break;
		}
		
		if(ids!=null){
			long ringTimeSpace[]=new long[ids.length];
			for(int i=0;i<ringTimeSpace.length;i++){
				ringTimeSpace[i]=1000;
			}
			playMutilSounds(ids,ringTimeSpace);
		}
	}

	/**
	 * Spells 0 to 9999 as digit and unit clips in spoken order, null out of range. Trailing zeros
	 * are silent, and a run of inner zeros becomes one zero: 1005 gives one, thousand, zero, five.
	 */
	private ArrayList<Integer> numberToVoiceMode1(int toneType,int iNumber){

		if(iNumber>=10000||iNumber<0){
			return null;
		}
		
		int[] numbers = null;
		int[] units = null;
		switch(toneType){
		case 0: //male
			numbers = numbervoice_male;
			units = unit_male;
			break;
		default: //female
			numbers = numbervoice_female;
			units = unit_female;
			break;	
		}
		
		if(numbers==null||units==null){
			return null;
		}
		ArrayList<Integer> mutilSounds=new ArrayList<Integer>();

			int iDivider=1000;
			int iTemp=-1;
			int iTemp2=-1;

			// 10 to 19 drop the leading one: 15 gives ten, five and 10 gives ten alone.
			if(iNumber>=10&&iNumber<=19){
				mutilSounds.add(Integer.valueOf(units[2]));
				iTemp=iNumber%10;
				if(iTemp>0){
					mutilSounds.add(Integer.valueOf(numbers[iTemp]));
				}
			}
			else {
				// iDivider walks 1000, 100, 10, 1; iTemp2 holds the last spoken digit, -1 before
				// any.
				for (int i = 0; i < 4; i++) {
					iTemp = iNumber/iDivider;
					iNumber = iNumber % iDivider;
					if (iTemp == 0) {
						// Leading zeros are skipped; only the number 0 itself reaches this with a
						// zero remainder and yields one zero clip.
						if(iTemp2<0){
							if(iNumber==0){
								mutilSounds.add(Integer.valueOf(numbers[iTemp]));
								break;
							}
						}
						else if(iTemp2!=0){
							mutilSounds.add(Integer.valueOf(numbers[iTemp]));
							iTemp2=iTemp;
						}
					} else {
						// A first 2 with all later digits zero, outside the tens place, uses
						// chinese_two: 2, 200 and 2000 do, while 20 and 2500 use the plain two.
						if (iTemp == 2 && iTemp2 == -1 && i != 2&&iNumber==0){
							switch(toneType){
							case 0: //male
								mutilSounds.add(Integer.valueOf(R.raw.male_chinese_two));
								break;
							default: //female
								mutilSounds.add(Integer.valueOf(R.raw.female_chinese_two));
								break;	
							}	
						}
						else{
							mutilSounds.add(Integer.valueOf(numbers[iTemp]));
						}
						if (i < 3)
							mutilSounds.add(Integer.valueOf(units[i]));

						iTemp2 = iTemp;
						// Stopping on a zero remainder silences trailing zeros: 300 ends after
						// hundred.
						if (iNumber == 0)
							break;
					}
					iDivider /= 10;
				}
			}
		
		return mutilSounds;

	}
	
	/**
	 * Each character is one digit clip, so "05" gives zero, five; 48 to 57 are the codes of '0' to
	 * '9', and any other character makes the result null.
	 */
	private ArrayList<Integer> numberToVoiceMode2(int toneType,String sNumbers){
		if(sNumbers==null||sNumbers.isEmpty()){
			return null;
		}
		
		int[] numbers = null;
		switch(toneType){
		case 0: //male
			numbers = numbervoice_male;
			break;
		default: //female
			numbers = numbervoice_female;
			break;	
		}
		
		if(numbers==null){
			return null;
		}
		
		ArrayList<Integer> mutilSounds=new ArrayList<Integer>();
		int iLen=sNumbers.length();
		char cTemp;
		for(int i=0;i<iLen;i++){
			cTemp=sNumbers.charAt(i);
			if(cTemp>=48&&cTemp<=57){
				mutilSounds.add(Integer.valueOf(numbers[cTemp-48]));
			}
			else{
				return null;
			}
		}
		
		return mutilSounds;
	}

}
