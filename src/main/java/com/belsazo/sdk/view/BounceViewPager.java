package com.belsazo.sdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that gives way a little when dragged past its first or last page and bounces back on
 * release. The owner tells it the page count (setpagerCount) and keeps its index in step with the
 * selected page (setCurrentIndex, called from onPageSelected).
 */
public class BounceViewPager extends ViewPager {

	/**
	 * Only this share of the finger's travel moves the pages past the edge.
	 */
	private static final float DRAG_RATIO = 0.35f;
	private static final int BOUNCE_DURATION = 300;

	private int iCurrentIndex = 0;
	private int iPagerCount = 0;
	private float fDownRawX;
	private boolean bOverScrolling = false;

	public BounceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentIndex(int index) {
		iCurrentIndex = index;
	}

	public void setpagerCount(int count) {
		iPagerCount = count;
	}

	/**
	 * A page set directly (before the page listener is attached, or from the top buttons) is the
	 * current index too.
	 */
	@Override
	public void setCurrentItem(int item) {
		iCurrentIndex = item;
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		iCurrentIndex = item;
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A child may consume the down event, so the start point is taken here as well.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			fDownRawX = ev.getRawX();
			bOverScrolling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fDownRawX = ev.getRawX();
			bOverScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			// Raw coordinates: the view itself moves while bouncing, so its own coordinates would
			// follow it.
			float dx = ev.getRawX() - fDownRawX;
			boolean bAtFirst = iCurrentIndex <= 0 && dx > 0;
			// Until setpagerCount is called the count is 0, and only the first page can be pulled
			// past its edge.
			boolean bAtLast = iPagerCount > 0 && iCurrentIndex >= iPagerCount - 1 && dx < 0;
			if (bAtFirst || bAtLast) {
				bOverScrolling = true;
				// Example: a 200 px drag to the left moves the pages 70 px.
				setTranslationX(dx * DRAG_RATIO);
			} else if (bOverScrolling) {
				bOverScrolling = false;
				setTranslationX(0);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any translation left on the view is slid back, not only one set during this gesture.
			if (bOverScrolling || getTranslationX() != 0) {
				bOverScrolling = false;
				animate().translationX(0).setDuration(BOUNCE_DURATION);
			}
			break;
		}
		// Every event still reaches the ViewPager, so normal paging keeps working.
		return super.onTouchEvent(ev);
	}
}
