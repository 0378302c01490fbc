package com.belsazo.sdk.base;

/**
 * Step counter in Java, without the native Pedometer library. From raw acceleration it finds the
 * peaks of the smoothed magnitude |a|: a peak counts as a step when it rises above the resting
 * level (gravity, tracked as a slow average), stands out from the valley before it by more than a
 * threshold, and comes at least MIN_STEP_INTERVAL ms after the last step. The threshold follows
 * the last few step heights and never falls below a share of gravity, so it works whatever unit
 * the axes come in. Fed with a running total from a hardware step counter instead, it counts the
 * steps added since detection started.
 */
public class FhqStepCount extends BaseStepCount {

	private static final int SMOOTH_SIZE = 4;				// samples averaged before peak search
	private static final int HISTORY_SIZE = 4;				// step heights the threshold follows
	private static final long MIN_STEP_INTERVAL = 250;		// ms, i.e. at most 240 steps a minute
	private static final float GRAVITY_FACTOR = 0.02f;		// weight of a sample in the resting level
	private static final float MIN_HEIGHT_RATIO = 0.08f;	// smallest peak-valley height, share of gravity
	private static final float HEIGHT_RATIO = 0.5f;			// threshold, share of the recent heights

	private boolean bDetecting;
	private int iStepCount;

	// acceleration input
	private float[] smoothBuffer = new float[SMOOTH_SIZE];
	private int iSmoothCount;
	private int iSmoothIndex;
	private float fGravity;
	private float fLastValue;
	private boolean bRising;
	private float fValley;
	private long lLastStepTime;
	private float[] heightHistory = new float[HISTORY_SIZE];
	private int iHeightCount;
	private int iHeightIndex;

	// hardware step counter input
	private int iBaseTotalSteps;

	public FhqStepCount() {
		super();
		Init();
	}

	@Override
	public void Init() {
		bDetecting = false;
		iStepCount = 0;
		resetDetector();
	}

	@Override
	public void Deinit() {
		bDetecting = false;
	}

	@Override
	public void StartDetection() {
		// The step count is kept, so steps add up over several start and stop cycles; only Init
		// and ResetStepCount clear it.
		resetDetector();
		bDetecting = true;
	}

	@Override
	public void StopDetection() {
		bDetecting = false;
	}

	@Override
	public void ResetStepCount() {
		iStepCount = 0;
		resetDetector();
	}

	@Override
	public int GetStepCount() {
		return iStepCount;
	}

	/**
	 * Takes one acceleration sample (any unit, the same for all samples) taken at lDataTime ms.
	 * Returns 1 when this sample completed a step, else 0.
	 */
	@Override
	public int ProcessAccelarationData(int eleX, int eleY, int eleZ, long lDataTime) {
		if (!bDetecting) {
			return 0;
		}

		// Squares are taken in double because an int square overflows once an axis passes 46340.
		float magnitude = (float) Math.sqrt((double) eleX * eleX + (double) eleY * eleY + (double) eleZ * eleZ);

		// moving average over the last SMOOTH_SIZE samples
		smoothBuffer[iSmoothIndex] = magnitude;
		iSmoothIndex = (iSmoothIndex + 1) % SMOOTH_SIZE;
		if (iSmoothCount < SMOOTH_SIZE) {
			iSmoothCount++;
		}
		float sum = 0;
		for (int i = 0; i < iSmoothCount; i++) {
			sum += smoothBuffer[i];
		}
		float value = sum / iSmoothCount;

		if (iSmoothCount == 1) {
			// first sample: it sets the resting level and the first valley
			fGravity = value;
			fLastValue = value;
			fValley = value;
			bRising = false;
			return 0;
		}

		// The resting level moves 2% toward each sample: at 1000 with a sample of 1100 it becomes
		// 1002.
		fGravity += (value - fGravity) * GRAVITY_FACTOR;

		int iResult = 0;
		if (value > fLastValue) {
			if (!bRising) {
				// the previous sample was a valley
				fValley = fLastValue;
			}
			bRising = true;
		} else if (value < fLastValue) {
			if (bRising) {
				// the previous sample was a peak
				iResult = checkPeak(fLastValue, lDataTime);
			}
			bRising = false;
		}
		// Equal samples leave the direction as it was, so a flat top still counts once, when the
		// value falls.
		fLastValue = value;

		return iResult;
	}

	/**
	 * iTotalStepCount is the running total of a hardware step counter. The first total after
	 * StartDetection or ResetStepCount is the base; the steps counted are the rise above it.
	 * Returns 1 when the count went up, else 0.
	 */
	@Override
	public int ProcessAccelarationData(int iTotalStepCount, long lDataTime) {
		if (!bDetecting) {
			return 0;
		}
		// The MIN_VALUE test comes first, so the subtraction never runs against the sentinel,
		// where it would overflow.
		if (iBaseTotalSteps == Integer.MIN_VALUE || iTotalStepCount - iBaseTotalSteps < iStepCount) {
			// first total, or the counter started again from 0: go on from the steps we have
			iBaseTotalSteps = iTotalStepCount - iStepCount;
		}
		int iSteps = iTotalStepCount - iBaseTotalSteps;
		// The count only ever goes up, even if the total drops.
		if (iSteps > iStepCount) {
			iStepCount = iSteps;
			return 1;
		}
		return 0;
	}

	private int checkPeak(float peak, long lTime) {
		float height = peak - fValley;
		if (peak <= fGravity || height < fGravity * MIN_HEIGHT_RATIO) {
			return 0;
		}
		if (height < getThreshold()) {
			return 0;
		}
		// A last-step time of 0 means no step yet, so the first step skips the interval test.
		if (lLastStepTime > 0 && lTime - lLastStepTime < MIN_STEP_INTERVAL) {
			return 0;
		}

		lLastStepTime = lTime;
		iStepCount++;

		// Only accepted steps feed the threshold, so rejected peaks never lower it.
		heightHistory[iHeightIndex] = height;
		iHeightIndex = (iHeightIndex + 1) % HISTORY_SIZE;
		if (iHeightCount < HISTORY_SIZE) {
			iHeightCount++;
		}
		return 1;
	}

	private float getThreshold() {
		float minThreshold = fGravity * MIN_HEIGHT_RATIO;
		if (iHeightCount == 0) {
			return minThreshold;
		}
		float sum = 0;
		for (int i = 0; i < iHeightCount; i++) {
			sum += heightHistory[i];
		}
		// Heights 200 and 300 give a threshold of 125; with gravity at 1000 the floor is 80, so
		// 125 holds.
		float threshold = sum / iHeightCount * HEIGHT_RATIO;
		return Math.max(threshold, minThreshold);
	}

	private void resetDetector() {
		iSmoothCount = 0;
		iSmoothIndex = 0;
		fGravity = 0;
		fLastValue = 0;
		bRising = false;
		fValley = 0;
		lLastStepTime = 0;
		iHeightCount = 0;
		iHeightIndex = 0;
		iBaseTotalSteps = Integer.MIN_VALUE;
	}
}
