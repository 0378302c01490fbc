/*
 * Lets the pager stretch past its first and last pages. The down position is recorded in both
 * touch methods, since a child that takes the down event keeps it from onTouchEvent. While the
 * finger pulls away from an end page, the whole pager shifts by setTranslationX, and on release or
 * cancel it animates back to zero. Every event still reaches ViewPager, so normal paging keeps
 * working.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belsazo.sdk.R;

/**
 * ViewPager whose first and last pages follow the finger a short way past the edge and slide back
 * when released. The distance (overscroll_translation) and the slide-back time
 * (overscroll_animation_duration) come from the BounceBackViewPager attributes.
 */
public class BounceBackViewPager extends ViewPager {

	/**
	 * In dp; the constructor multiplies it by the screen density to get the default pixel
	 * distance.
	 */
	private static final float DEFAULT_OVERSCROLL_TRANSLATION_DP = 150;
	private static final int DEFAULT_OVERSCROLL_DURATION = 400;

	private float fOverscrollTranslation;
	private int iOverscrollDuration;
	private float fDownRawX;
	private boolean bOverScrolling = false;

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		float fDefault = DEFAULT_OVERSCROLL_TRANSLATION_DP
				* context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BounceBackViewPager);
		fOverscrollTranslation = a.getDimension(
				R.styleable.BounceBackViewPager_overscroll_translation, fDefault);
		iOverscrollDuration = a.getInt(
				R.styleable.BounceBackViewPager_overscroll_animation_duration,
				DEFAULT_OVERSCROLL_DURATION);
		a.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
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
			int iCount = getAdapter() == null ? 0 : getAdapter().getCount();
			// Raw coordinates, because the translation moves the view and its own coordinates
			// would move with it.
			float dx = ev.getRawX() - fDownRawX;
			boolean bAtFirst = getCurrentItem() == 0 && dx > 0;
			// With no adapter or no pages iCount is 0, so no page counts as the last one.
			boolean bAtLast = iCount > 0 && getCurrentItem() == iCount - 1 && dx < 0;
			if (bAtFirst || bAtLast) {
				bOverScrolling = true;
				// The pull eases off as it nears the configured distance and never passes it.
				float fWidth = getWidth() > 0 ? getWidth() : 1;
				// Example: 150dp at density 2 is 300px; a pull of half the width gives fRatio 0.5
				// and a shift of 300 × 0.75 = 225px.
				float fRatio = Math.min(Math.abs(dx) / fWidth, 1f);
				float fShift = fOverscrollTranslation * (1f - (1f - fRatio) * (1f - fRatio));
				setTranslationX(dx > 0 ? fShift : -fShift);
			} else if (bOverScrolling) {
				bOverScrolling = false;
				setTranslationX(0);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A translation left from an earlier pull also springs back.
			if (bOverScrolling || getTranslationX() != 0) {
				bOverScrolling = false;
				animate().translationX(0).setDuration(iOverscrollDuration);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
