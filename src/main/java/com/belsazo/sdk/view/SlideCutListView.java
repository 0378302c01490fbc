package com.belsazo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways to remove them. A row dragged past a third of the
 * list width (or flung sideways) slides out and the RemoveListener is told its list position;
 * a shorter drag springs the row back. Header and footer rows never slide.
 */
public class SlideCutListView extends ListView {

	/**
	 * Direction in which a row left the list.
	 */
	public enum RemoveDirection {
		RIGHT, LEFT
	}

	/**
	 * Told which row was swiped away. The position is the ListView position, so header rows are
	 * counted in it.
	 */
	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}

	/**
	 * Length of the slide-out and spring-back animations, in milliseconds.
	 */
	private static final int SLIDE_DURATION = 200;
	/**
	 * Sideways speed in pixels per second that removes a row even before the distance threshold.
	 */
	private static final int SNAP_VELOCITY = 600;

	private RemoveListener mRemoveListener;
	private boolean bEnableSlideCut = false;

	private int iTouchSlop;
	private float fDownX;
	private float fDownY;
	/**
	 * ListView position of the row under the finger at DOWN; this is what the listener gets when
	 * that row leaves.
	 */
	private int iSlidePosition = INVALID_POSITION;
	/**
	 * The row being dragged. It is null when the touch started outside a removable row.
	 */
	private View mItemView;
	private boolean bSliding = false;
	/**
	 * True while a row is animating out or back; new slides wait until it ends.
	 */
	private boolean bAnimating = false;
	private VelocityTracker mVelocityTracker;

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setEnableSlideCut(boolean bEnable) {
		bEnableSlideCut = bEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (bEnableSlideCut && !bAnimating) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTracking(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// A sideways drag that starts on a clickable child of a row (e.g. the pause button
				// of a downloading row) is taken over here so the row still slides.
				if (mItemView != null) {
					float dx = ev.getX() - fDownX;
					float dy = ev.getY() - fDownY;
					// This is the same test as in onTouchEvent: the finger has moved past the
					// touch slop and more sideways than up or down.
					if (Math.abs(dx) > iTouchSlop && Math.abs(dx) > Math.abs(dy)) {
						return true;
					}
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Remembers where the finger went down and which row (if any) may slide.
	 */
	private void startTracking(MotionEvent ev) {
		bSliding = false;
		fDownX = ev.getX();
		fDownY = ev.getY();
		iSlidePosition = pointToPosition((int) fDownX, (int) fDownY);
		mItemView = null;
		// Header and footer rows (the search bar, the list footer) are not removable.
		if (iSlidePosition != INVALID_POSITION
				&& iSlidePosition >= getHeaderViewsCount()
				&& iSlidePosition < getCount() - getFooterViewsCount()) {
			// getChildAt counts from the first visible row, not from the start of the adapter.
			mItemView = getChildAt(iSlidePosition - getFirstVisiblePosition());
		}
		if (mItemView != null) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			// One tracker is reused across gestures; clearing it stops an earlier gesture's speed
			// from counting.
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches during an animation are swallowed, so the list neither scrolls nor clicks while
		// a row moves.
		if (bAnimating) {
			return true;
		}
		if (!bEnableSlideCut) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Already recorded by onInterceptTouchEvent, which sees every DOWN first.
			break;

		case MotionEvent.ACTION_MOVE:
			if (mItemView != null) {
				// mItemView is set only by startTracking, which also creates the tracker.
				mVelocityTracker.addMovement(ev);
				float dx = ev.getX() - fDownX;
				float dy = ev.getY() - fDownY;
				if (!bSliding && Math.abs(dx) > iTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					bSliding = true;
					// The list itself must forget this gesture: no scrolling, no pressed row, no
					// item click when the finger lifts.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					// This keeps parent views from taking the gesture while the row follows the
					// finger.
					requestDisallowInterceptTouchEvent(true);
				}
				if (bSliding) {
					mItemView.setTranslationX(dx);
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (bSliding && mItemView != null) {
				mVelocityTracker.addMovement(ev);
				// 1000 gives pixels per second, the unit of SNAP_VELOCITY.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float dx = mItemView.getTranslationX();
				bSliding = false;
				// CANCEL always springs the row back. UP removes it when it was dragged past a
				// third of the width (360 px of a 1080 px list) or flung faster than 600 px/s in
				// the drag's direction. A fling against the drag springs the row back.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(dx) > getWidth() / 3
						|| (Math.abs(velocityX) > SNAP_VELOCITY && velocityX * dx > 0))) {
					slideOut(dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT);
				} else {
					slideBack();
				}
				return true;
			}
			// A touch that never slid goes on to ListView for scrolling and clicks.
			mItemView = null;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void slideOut(final RemoveDirection direction) {
		final View itemView = mItemView;
		// The row and its position are captured here; mItemView is cleared at once so the next
		// gesture starts clean.
		final int iPosition = iSlidePosition;
		mItemView = null;
		bAnimating = true;
		// Moving by the full list width takes the row out of view on either side.
		float fTarget = direction == RemoveDirection.RIGHT ? getWidth() : -getWidth();
		itemView.animate().translationX(fTarget).setDuration(SLIDE_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// The row view is recycled by the adapter, so it is put back in place
						// before the listener takes the item out of the data.
						itemView.setTranslationX(0);
						bAnimating = false;
						if (mRemoveListener != null) {
							mRemoveListener.removeItem(direction, iPosition);
						}
					}
				});
	}

	private void slideBack() {
		final View itemView = mItemView;
		mItemView = null;
		bAnimating = true;
		itemView.animate().translationX(0).setDuration(SLIDE_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						bAnimating = false;
					}
				});
	}

	@Override
	protected void onDetachedFromWindow() {
		// The tracker is returned to its pool and dropped, so a later attach obtains a new one.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		super.onDetachedFromWindow();
	}
}
