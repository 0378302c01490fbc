/*
 * Holds four running totals (runtime, calorie, steps, distance) and persists them as longs in the
 * private "config_runstatistics" preferences file. getInstance returns a shared copy. Callers fill
 * it with loadRunStatisticsInfo, grow it with AddRunLogStaticsInfo once per run log, and write it
 * back with saveRunStatisticsInfo, which must run for the additions to survive a restart.
 */
package com.belsazo.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.Serializable;
import java.util.Locale;

public class RunStatisticsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private long runtime;//运动时间
	private long  calorie;//卡路里
	private long  steps;//步数
	private long distance;//距离
	
	public RunStatisticsInfo(){
		
	}
	
	private static RunStatisticsInfo instance;
	
	/**
	 * Creates the shared instance on first call; objects made with the public constructors are
	 * separate and do not change it.
	 */
	public static RunStatisticsInfo getInstance(){
		if (instance == null) {
			instance = new RunStatisticsInfo();
		}
		return instance;
	}
	
	/**
	 * Arguments come in the order distance, steps, calorie, runtime, which differs from the field
	 * order, so callers must match positions carefully.
	 */
	public RunStatisticsInfo(long  distance, long steps, long  calorie, long runtime) {
		this.runtime = runtime;
		this.calorie = calorie;
		this.steps = steps;
		this.distance = distance;
	} 
	
	public void clear(){
		this.runtime = 0;
		this.calorie = 0;
		this.steps = 0;
		this.distance = 0;
	} 
	
	/**
	 * Copies the four values field by field, while a null argument resets all totals to zero.
	 */
	public void setRunStatisticsInfo(RunStatisticsInfo info){
		if (info == null) {
			clear();
		}else{
			this.runtime = info.runtime;
			this.calorie = info.calorie;
			this.steps = info.steps;
			this.distance = info.distance;
		}
		
	}

	/**
	 * 加载统计信息信息
	 * @param context
	 */
	public  void loadRunStatisticsInfo(Context context) {
		// A null context leaves the current values untouched, and keys missing from the file read
		// as 0.
		if (context == null) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("config_runstatistics", Context.MODE_PRIVATE);

		this.runtime = sharedPreferences.getLong("runtime", 0);
		this.calorie =sharedPreferences.getLong("calorie", 0);
		this.steps = sharedPreferences.getLong("steps", 0);
		this.distance = sharedPreferences.getLong("distance", 0);
		Log.d("belsazo",
				String.format(Locale.getDefault(), "loadRunStatisticsInfo distance:%d, runTime:%d, step:%d, calorie:%d",
						distance, runtime, steps, calorie));
	}

	/**
	 * 保存统计信息
	 * @param context
	 */
	public void saveRunStatisticsInfo(Context context){
		if (context == null) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("config_runstatistics", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putLong("runtime", runtime);
		edit.putLong("calorie", calorie);
		edit.putLong("steps", steps);
		edit.putLong("distance", distance);


		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		edit.commit();
	}

	public long getRuntime() {
		return runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	public long getCalorie() {
		return calorie;
	}

	public void setCalorie(long calorie) {
		this.calorie = calorie;
	}

	public long getSteps() {
		return steps;
	}

	public void setSteps(long steps) {
		this.steps = steps;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	/**添加RunLogInfo统计信息
	 * @param info
	 */
	public void AddRunLogStaticsInfo(RunLogInfo info){
		if (info != null) {
			distance += info.getDistance();
			steps += info.getStep();
			//毫秒转为分钟
			runtime += info.getRunTime()/(60*1000);
			calorie += info.getCalorie();
		}
	}
}
