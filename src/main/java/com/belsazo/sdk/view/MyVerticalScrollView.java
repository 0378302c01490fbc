/*
 * A ScrollView that snaps between two positions, the top (0) and one page height, instead of
 * scrolling freely. A gesture counts only if its down point falls inside a rectangle: the one from
 * setDragUpPos while the view is at the top, otherwise the one from setDragDownPos. While drag is
 * allowed, gestures outside that rectangle are neither intercepted nor consumed. On lift or
 * cancel, the vertical travel picks a target, and a runnable posted to the handler smooth-scrolls
 * there. setPageHeight must be called first, since every target is a multiple of it.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyVerticalScrollView extends ScrollView {
	private boolean bEnableScroll;
	private Handler handler;
	private float fDownY;
	private int iDestPos;
	private int iPageHeight;
	private int iDragUpTop;
	private int iDragUpLeft;
	private int iDragUpBottom;
	private int iDragUpRight;

	private int iDragDownTop;
	private int iDragDownLeft;
	private int iDragDownBottom;
	private int iDragDownRight;

	private boolean bAllowDrag = true;

	private final int SNAP_VELOCITY = 100;
	/**
	 * Reads iDestPos only when it runs on the handler, so it scrolls to whatever target was last
	 * stored.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			smoothScrollTo(0, iDestPos);
		}
	};

	MyVerticalScrollView(Context context) {
		super(context);
		init();
	}

	public MyVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		handler = new Handler();
	}

	public void setPageHeight(int iHeight) {
		iPageHeight = iHeight;
	}

	/**
	 * Target is page index times page height, e.g. height 800 and page 1 give 800; nothing is
	 * posted if already there.
	 */
	public void snapToDestPage(int iPage) {
		// every page is assumed to have the same height
		iDestPos = iPageHeight * iPage;

		if (getScrollY() != iDestPos) {
			handler.post(runnable);
		}
	}

	/**
	 * Bounds are inclusive on all four sides, and the view counts as on the upper page only when
	 * the scroll offset is exactly 0.
	 */
	private boolean isEnableScroll(float fDownX, float fDownY) {
		if (getScrollY() == 0) // current page is home page
		{
			if (fDownY >= iDragUpTop && fDownY <= iDragUpBottom && fDownX >= iDragUpLeft && fDownX <= iDragUpRight)
				return true;
		} else {
			if (fDownY >= iDragDownTop && fDownY <= iDragDownBottom && fDownX >= iDragDownLeft
					&& fDownX <= iDragDownRight)
				return true;
		}
		return false;
	}

	public void setDragUpPos(int l, int t, int r, int b) {
		iDragUpLeft = l;
		iDragUpTop = t;
		iDragUpRight = r;
		iDragUpBottom = b;
	}

	public void setDragDownPos(int l, int t, int r, int b) {
		iDragDownLeft = l;
		iDragDownTop = t;
		iDragDownRight = r;
		iDragDownBottom = b;
	}

	public void setEnableDrag(boolean bAllowDrag) {
		this.bAllowDrag = bAllowDrag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int curX = (int) ev.getX();
		final int curY = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			fDownY = curY;
			// Decided once per gesture; later events reuse this value because only ACTION_DOWN
			// changes bEnableScroll.
			bEnableScroll = isEnableScroll(curX, fDownY);
			break;
		default:
			break;
		}
		// With bAllowDrag false the rectangle check is skipped and ScrollView's default handling
		// applies.
		if (!bEnableScroll && bAllowDrag)
			return false;

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int curY = (int) ev.getY();

		switch (action) {

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// Travel of at least SNAP_VELOCITY pixels moves toward the drag, shorter travel moves
			// away from it. For example, from 400 down to 550 (150) gives 0, while 400 to 450 (50)
			// gives iPageHeight.
			if (curY != fDownY) {
				final float distance = curY - fDownY;
				if (Math.abs(distance) >= SNAP_VELOCITY) {
					if (curY > fDownY)
						iDestPos = 0;
					else
						iDestPos = iPageHeight;

				} else {
					if (curY > fDownY)
						iDestPos = iPageHeight;
					else
						iDestPos = 0;
				}

				// iDestPos changes for every gesture, but the scroll is posted only when the
				// gesture began inside the rectangle.
				if (bEnableScroll)
					handler.post(runnable);
			}
			break;
		default:
			break;
		}

		if (!bEnableScroll && bAllowDrag)
			return false;

		return super.onTouchEvent(ev);
	}
}
