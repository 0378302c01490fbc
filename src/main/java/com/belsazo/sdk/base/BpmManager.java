/*
 * Keeps a sliding window of at most 30 cumulative step samples, each a time and a running step
 * total. From it the class derives cadence, pause state, distance and speed. addStepsToArray
 * appends a sample, can also append it to an incremental file, drops the oldest sample once 30 are
 * held, and accumulates distance from a stride ratio and the height. Cadence always comes from
 * step and time differences between two indices in the window. After saveOverToFile, new samples
 * are ignored.
 */
package com.belsazo.sdk.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.如何保存到文件
 * 		如果到当前的步数，则调用getSteps()接口，如果到步数及步数产生的时间，则调用getLastStepTime接口
 * 2.如果获取实时步频
 * 		如果需要获取平均步频或者在某个时间点的实时步频，则需要自行调用getBpmAfterTime(lTime),以当前时间点的后续步频来计算平均步频，
 * 		使得在点击中暂停运动时，不会出现步频不断降低的情况
 * 
 * 1.getLastSpeed可以取得当前速度
 * 2.getBpmShowLockedSpeed,在停止后会一直显示停止时的速度
 * 3.getStepsIn10Seconds,步数在0到2之间时视为暂停
 */

public class BpmManager {
	/**
	 * Never changed from 0 in this class, so each stored step total equals the iAddSteps passed
	 * in.
	 */
	private int iOldSteps;
	
	private List<RunStepInfo> mRunStepList;
	
	private int iBpmBeforeStop;
	private boolean bBpmShowLocked;			//在跑步过程中一直暂停超过5秒，则开始在速度处显示暂停中的速度
	private double dDistance;
	/**
	 * Stays 0 until setHeight is called, and until then distance and both speeds stay 0.
	 */
	private int iHeight;
	private boolean bFinish;				//是否已经保存完成了
	private IncremFile mIncreamFile;		//增量保存文件
	private boolean bFemale;
	private RunStepJSonParser parser;
	private boolean bAutoSave;
	private BelsazoUtil util = BelsazoUtil.getInstance();
	
	public BpmManager(){
		init();
	}
	
	private void init(){
		bAutoSave = false;
		iOldSteps = 0;
		dDistance = 0;
		iBpmBeforeStop = 0;
		bFinish = false;
		bFemale = false;
		parser = new RunStepJSonParser();
		
		if(mIncreamFile == null)mIncreamFile = new IncremFile();
		if(null == mRunStepList) mRunStepList = new ArrayList<RunStepInfo>();
		clearSteps();
	}
	
	public boolean getBpmShowLocaked(){
		return bBpmShowLocked;
	}
	
	public int getSteps(){
		int iLen = 0;
		if(mRunStepList != null){
			iLen = mRunStepList.size();
			if(iLen > 0) return mRunStepList.get(iLen-1).getSteps();
		}
		return 0;
	}
	
	public long getLastStepTime(){
		int iLen = 0;
		if(mRunStepList != null){
			iLen = mRunStepList.size();
			if(iLen > 0) return mRunStepList.get(iLen-1).getTime();
		}
		return 0;
	}
	
	public void setIncreamSave(boolean bSave){
		bAutoSave = bSave;
	}
	
	public void releaseResource(){
		clearSteps();
		// The list is set to null and init does not run again, so later samples are ignored and
		// the step getters return 0.
		mRunStepList = null;
	}
	
	public void clearSteps(){
		if(mRunStepList != null)mRunStepList.clear();
	}
	
	public int getBpm(){
		return getBpmInSeconds(30);
	}
	
	public int getBpmIn5Seconds(){
		int iBpm = getBpmInSeconds(5);
		// A 5-sample cadence above 60 counts as running again; it releases the lock, and the next
		// stop captures a new value.
		if(iBpm > 60){
			bBpmShowLocked = false;
			iBpmBeforeStop = 0;
		}
		return iBpm;
	}
	
	//停止后，需要显示的最后平均步频
	public int getBpmBeforeStop(){
		int iBpm = 0;
		if(mRunStepList!=null){
			int iLen = mRunStepList.size();
			if(iLen>1){
				// Measures from sample 0 to sample 10. With 11 or fewer samples index 10 is out of
				// range, so the result is 0. Both differences are negative, and their signs
				// cancel.
				iBpm = getBpmBetween(0,10);
				// Once locked with a non-zero value, later calls return the captured cadence
				// rather than a new measurement.
				if(!bBpmShowLocked || iBpmBeforeStop == 0){
					iBpmBeforeStop = iBpm;
					bBpmShowLocked = true;
				}
				iBpm = iBpmBeforeStop;
			}
		}
		return iBpm;
	}
	
	public boolean isPaused(){
		int iStepsIn10Types = getStepsIn10Seconds();
		// The -1 returned when there are too few samples falls outside 0 to 2, so a short history
		// never reads as paused.
		return iStepsIn10Types >= 0 && iStepsIn10Types <= 2;
	}
	
	private int getBpmInSeconds(int iSeconds){
		int iBpm = 0;
		if(iSeconds > 0 && mRunStepList!=null){
			int iLen = mRunStepList.size();
			if(iLen>1){
				// The window spans iSeconds intervals back from the newest sample. For example, 30
				// samples and iSeconds 5 compare index 29 with index 24, and a short list is
				// clamped to index 0.
				int iBegIndex = iLen-iSeconds-1;
				if(iBegIndex < 0) iBegIndex = 0;
				iBpm = getBpmBetween(iLen-1,iBegIndex);
			}
		}
		return iBpm;
	}
	
	//取得iCurIndex到iLastIndex对应时间段内的步频
	private int getBpmBetween(int iCurIndex,int iLastIndex){
		int iBpm = 0;
		if(mRunStepList!=null){
			int iLen = mRunStepList.size();
			if(iLen>1){
				if(iCurIndex == iLastIndex) return 0;
				if(iCurIndex>=0 && iCurIndex<iLen && iLastIndex>=0 && iLastIndex<iLen){
					long lTimeDiff = mRunStepList.get(iCurIndex).getTime() - mRunStepList.get(iLastIndex).getTime();
					int iStepsDiff = mRunStepList.get(iCurIndex).getSteps() - mRunStepList.get(iLastIndex).getSteps();
					// Example: a difference of 20 steps over a time difference of 10000 gives
					// 60000*20/10000 = 120. Equal timestamps give 0 instead of dividing by zero.
					iBpm = lTimeDiff==0?0:(int)(60000*iStepsDiff/lTimeDiff);
				}
			}
		}
		return iBpm;
	}
	
	//取得lTime至最后一个时间点的平均步频
	public int getBpmAfterTime(long lTime){
		int iBpm = 0;
		if(mRunStepList != null){
			int iLen = mRunStepList.size();
			if(iLen > 1){
				int iBegIdx  = 0;
				// The start index is the latest sample at or before lTime, or 0 when every sample
				// is later. For example, with times 1000, 2000 and 3000 and lTime 2500, the start
				// is index 1. If the start is the newest sample, the cadence is 0.
				if(mRunStepList.get(0).getTime()>=lTime){
					iBegIdx = 0;
				}else{
					for(int i=iLen-1;i>=0;i--){
						if(mRunStepList.get(i).getTime()<=lTime){
							iBegIdx = i;
							break;
						}
					}
				}
				iBpm = getBpmBetween(iBegIdx,iLen-1);	
			}
		}
		return iBpm;
	}
	
	private int getStepsInSeconds(int iSecond){
		int iSteps = -1;
		if(mRunStepList!=null){
			int iLen = mRunStepList.size();
			if(iLen<=1){
				iSteps = 0;
			}else{
				if(iLen<=0){
					iSteps = 0;
				}else{
					if(iLen<iSecond){
						;
					}else{
						// The difference spans iSecond-1 intervals. For example, with exactly 10
						// samples, index 9 is compared with index 0.
						iSteps = mRunStepList.get(iLen-1).getSteps() - mRunStepList.get(iLen-iSecond).getSteps();
					}
				}	
			}
		}
		return iSteps;
	}
		
	public int getStepsIn5Seconds(){
		
		return getStepsInSeconds(5);
	}
	
	public int getStepsIn10Seconds(){//记录不超过1条时返回0，记录不足10条时返回-1
		return getStepsInSeconds(10);
	}
	
	//添加单独步数及时间戳，实时计算出距离
	public void addStepsToArray(int iAddSteps,long lStepTime){
		if(bFinish) return;
		if(mRunStepList == null)return;
		
		int iListSize = mRunStepList.size();
		RunStepInfo info = new RunStepInfo(lStepTime,iOldSteps+iAddSteps);
		
		// With an empty list the previous total is the new total, so the first sample adds no
		// distance.
		int iOldStep = iListSize>0?mRunStepList.get(iListSize-1).getSteps():info.getSteps();
		
		int iInPutSteps = info.getSteps() - iOldStep;
		// Saving happens before the window is trimmed, so the file keeps every sample while memory
		// keeps only the last 30.
		if(bAutoSave) saveOneItem(info);
		
		if(iListSize<30){
			mRunStepList.add(info);
		}else{
			mRunStepList.remove(0);
			mRunStepList.add(info);
		}
		
		int iBpm = getBpm();
		// With fewer than two samples there is no cadence to measure, so 80 is used as the cadence
		// for the stride ratio.
		if(mRunStepList.size()<2) iBpm = 80;
		// Adds the stride ratio times the new steps times the height, divided by 100. For example,
		// a ratio r with 3 new steps and height 170 adds r*3*170/100 = 5.1r.
		dDistance += (util.getStepRatioByBpm(iBpm,bFemale)*iInPutSteps*iHeight/100.0);
	}
	
	//保存传入的info到文件中
	private void saveOneItem(RunStepInfo info){
		if(parser==null || mIncreamFile==null)return;
		String sTemp = parser.getStringByRunStepInfo(info);
		if(sTemp != null && !sTemp.isEmpty()){
			mIncreamFile.saveOneItemAutoSeperate(sTemp);
		}
	}
	
	public void saveOverToFile(){
		if(mIncreamFile != null){
			// The finish flag is set before the final write, so addStepsToArray discards any
			// sample arriving afterwards.
			bFinish = true;
			mIncreamFile.saveOverToFile();
		}
	}
	
	//从文件中恢复步频上一状态
	public void recoveryOldStatusFromFile(){
		
	}
	
	//一次性保存内存中的所有数据到文件
	public void saveAllToFile(){
		if(null != mRunStepList && null != parser && mIncreamFile != null){
			//保存所有文件到文件中
			String sWillWriteString = parser.getJsonByRunStepList(mRunStepList);
			if(null == sWillWriteString || sWillWriteString.isEmpty()){
				return;
			}else{
				mIncreamFile.rewriteFile(sWillWriteString);
			}
		}
	}
	
	
	//一次恢复内存中的所有数据从文件
	public void recoveryAllFromFile(){
		if(null != mRunStepList && null != parser && mIncreamFile != null){
			// The list is cleared before reading, so an empty or missing file leaves an empty
			// window rather than the old samples.
			mRunStepList.clear();
			//从文件中取得json字符串
			String allContent = mIncreamFile.readContentFromFile();
			if(null == allContent || allContent.isEmpty()){
				return;
			}else{
				// The parsed list replaces the field, so the 30-entry cap applies only as new
				// samples are added.
				mRunStepList = parser.getListFromString(allContent);
			}
		}
		
	}
	
	/**
	 * 设置保存到文件的文件名
	 * @param sFilename
	 */
	public void setFilename(String sFilename){
		if(null != mIncreamFile){
			mIncreamFile.setFilename(sFilename);
		}
	}
	
	/**
	 * 取得当前距离
	 * @return
	 */
	public int getDistance(){
		return (int) dDistance;
	}
	
	/**
	 * 设置身高
	 * @param iHeight
	 */
	public void setHeight(int iHeight){
		this.iHeight = iHeight;
	}
	
	public void setGender(boolean bFemale){
		this.bFemale = bFemale;
	}
	
	/**
	 * 删除数据文件
	 */
	public void deleteDataFile(){
		if(mIncreamFile != null) mIncreamFile.deleteDataFile();
	}
	
	/**
	 * 取得最后的速度
	 * @return
	 */
	public double getLastSpeed(){
		// Example: cadence 120 at height 170 gives 120*0.45*170/6000 = 1.53.
		return getBpm()*0.45*iHeight/6000.0;
	}
	
	/**
	 * 在停止后，一直保持的速度
	 */
	public double getBpmShowLockedSpeed(){
		// Uses the cadence captured by getBpmBeforeStop, which becomes 0 once getBpmIn5Seconds
		// releases the lock.
		return iBpmBeforeStop*0.45*iHeight/6000.0;
	}
}
