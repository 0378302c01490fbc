/*
 * Adapts Pedometer to the BaseStepCount interface. The constructor creates a Pedometer and
 * initializes its algorithm. Each call is forwarded only when the Pedometer exists, and returns 0
 * otherwise.
 */
package com.belsazo.sdk.base;

import com.belsazo.sdk.Pedometer;

public class PedometerStepCount extends BaseStepCount {
	
	private Pedometer mPedometer;

	public PedometerStepCount() {
		super();
		Init();
	}
	
	private boolean checkValid() {
		return mPedometer != null;
	}

	@Override
	public void Init() {
		if (mPedometer == null) {
			mPedometer = new Pedometer();
		}
		// Runs on every Init call; the existing Pedometer is reused rather than recreated.
		mPedometer.InitAlgo(0);
	}

	@Override
	public void Deinit() {
	}

	@Override
	public void StartDetection() {
		if (checkValid()) {
			mPedometer.StartDetection();
		}	
	}

	@Override
	public void StopDetection() {
		if (checkValid()) {
			mPedometer.StopDetection();
		}	
	}

	@Override
	public void ResetStepCount() {
		if (checkValid()) {
			mPedometer.ResetStepCount();
		}	
	}

	@Override
	public int GetStepCount() {
		int iSteps = 0;
		if (checkValid()) {
		iSteps = mPedometer.GetStepCount();
		}	
		return iSteps;
	}

	@Override
	public int ProcessAccelarationData(int x, int y, int z, long time) {
		int iMode = 0;
		if (checkValid()) {
		// Only x, y and z are passed on; the time argument is not used.
		iMode = mPedometer.ProcessAccelarationData(x, y, z);
		}	
		return iMode;
	}

}
