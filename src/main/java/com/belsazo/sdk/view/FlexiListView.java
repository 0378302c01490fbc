package com.belsazo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled a little past its top and bottom and springs back when released.
 * The list's own over-scroll handling does the spring back; this class only widens the distance it
 * may travel past the ends.
 */
public class FlexiListView extends ListView {

	/**
	 * Largest over-scroll in dp; turned into pixels for the screen density.
	 */
	private static final int MAX_OVERSCROLL_DP = 100;

	private int iMaxOverScrollY;

	public FlexiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 100 dp at density 2 is 200 px.
		iMaxOverScrollY = (int) (MAX_OVERSCROLL_DP * density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Replaces only the vertical limit passed in; the horizontal one is left as given.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, iMaxOverScrollY, isTouchEvent);
	}
}
