package com.belsazo.sdk.base;

import java.util.Locale;

/**
 * File helpers. FormetFileSize turns a byte count into the short text the download list shows,
 * e.g. 1572864 gives "1.5MB".
 */
public class FileUtil {

	private static FileUtil instance;

	public FileUtil() {

	}

	public static FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * Below 1 KB the size is shown in bytes ("512B"); above that with one decimal in KB, MB or GB,
	 * whichever keeps the number under 1024.
	 */
	public String FormetFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// Dividing by 1024.0 keeps the fraction, so 1536 gives "1.5KB" where whole-number
			// division would give "1.0KB". The default locale picks the decimal mark, so some
			// locales show "1,5KB".
			return String.format(Locale.getDefault(), "%.1fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.getDefault(), "%.1fMB", size / (1024.0 * 1024));
		} else {
			return String.format(Locale.getDefault(), "%.1fGB", size / (1024.0 * 1024 * 1024));
		}
	}
}
