package com.belsazo.sdk.common;

import com.belsazo.sdk.base.BelsazoUtil;

/**
 * Run time and pace as text for the run-target pages, in the colon style that the program shows
 * the duration of a run in.
 */
public class FormatUtil {

	/** Seconds as "hh:mm:ss", e.g. 3000 gives "00:50:00". */
	public static String formatRunTime(long lSeconds) {
		return BelsazoUtil.getInstance().formatTimeColonStyle(lSeconds).toString();
	}

	/** A speed in metres per second as the pace per kilometre; no speed gives "00:00". */
	public static String formatSpeed(double dSpeed) {
		// 1000 / speed is seconds per kilometre. For example, 2.5 m/s gives 400 s, shown as
		// "06:40". Zero or negative gives 0.
		return formatRunTargetPace(dSpeed > 0 ? (int) Math.round(1000 / dSpeed) : 0);
	}

	/** A pace in seconds per kilometre as BelsazoUtil.formatTime shows it, e.g. 330 gives "05:30". */
	public static String formatRunTargetPace(int iSeconds) {
		return BelsazoUtil.getInstance().formatTime(iSeconds).toString();
	}
}
