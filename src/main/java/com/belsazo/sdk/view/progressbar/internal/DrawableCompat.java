/*
 * Maps integer tint-mode codes 3, 5, 9, 14, 15 and 16 to SRC_OVER, SRC_IN, SRC_ATOP, MULTIPLY,
 * SCREEN and ADD. Any other code returns the caller's defaultMode.
 */
package com.belsazo.sdk.view.progressbar.internal;

import android.graphics.PorterDuff;

public class DrawableCompat {
	public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
		switch (value) {
		case 3: // src_over
			return PorterDuff.Mode.SRC_OVER;
		case 5: // src_in
			return PorterDuff.Mode.SRC_IN;
		case 9:
			return PorterDuff.Mode.SRC_ATOP; // src_atop
		case 14: // multiply
			return PorterDuff.Mode.MULTIPLY;
		case 15: // screen
			return PorterDuff.Mode.SCREEN;
		case 16:
			return PorterDuff.Mode.ADD; // add
		default:
			return defaultMode;
		}
	}
}
