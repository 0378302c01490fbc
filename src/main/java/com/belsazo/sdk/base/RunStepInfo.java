package com.belsazo.sdk.base;

/**
 * One step sample of a run: the time (ms) and the step count reached at that time.
 */
public class RunStepInfo {

	/**
	 * Milliseconds; steps is the count reached at that moment.
	 */
	private long time;
	private int steps;

	/**
	 * Both fields read 0 until the setters fill them.
	 */
	public RunStepInfo() {

	}

	public RunStepInfo(long time, int steps) {
		this.time = time;
		this.steps = steps;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
