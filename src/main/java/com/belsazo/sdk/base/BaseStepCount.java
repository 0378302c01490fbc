/*
 * Step-counting base with lifecycle, reset, query and acceleration-processing hooks that do
 * nothing here: each void method is empty and each int method returns 0.
 */
package com.belsazo.sdk.base;

/**
 * 基础计步类，所有处理器计算步数需要
 * 
 *
 */
public class BaseStepCount {
	//初始化
 	public void Init(){
 		
 	}

	public void Deinit(){
		
	}

	public void StartDetection(){
		
	}

	public void StopDetection(){
		
	}

	public void ResetStepCount(){
		
	}

	public int GetStepCount(){
		return 0;
	}

	public int ProcessAccelarationData(int eleX,int eleY,int eleZ,long lDataTime){
		return 0;
	}

	public int ProcessAccelarationData(int iTotalStepCount,long lDataTime){
		return 0;
	}
}
