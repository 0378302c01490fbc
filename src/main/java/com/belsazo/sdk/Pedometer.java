/*
 * Binds to the native "Pedometer" library, loaded once at class initialisation; callers initialise
 * the algorithm, feed accelerometer samples and read step counts.
 */
package com.belsazo.sdk;

public class Pedometer
{
	static {
		System.loadLibrary("Pedometer");
	}
	public native int ProcessAccelarationData(int x,int y,int z);
	public native void InitAlgo(int sampleRate);
	public native void ResetStepCount();
	public native int GetBandwidthSwitchInfo();
	public native void StartDetection();
	public native void StopDetection();
	public native int GetStepCount();
	public native int GetActivity();
	public native void EnableRobustness();
	public native void DisableRobustness();
	public native void ResetAlgo();
}
