package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.belsazo.sdk.R;
import com.belsazo.sdk.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical spinner wheel. The adapter's item views are drawn in a column with the current item in
 * the middle; dragging moves the column and every item that passes the middle becomes current.
 * On release the wheel keeps going (fling) and then settles so that an item sits exactly in the
 * middle. A tap on an item above or below the middle scrolls that item to the middle.
 * OnWheelScrollListener hears when scrolling starts, when it makes another item current and when
 * it has settled.
 *
 * Attributes: AbstractWheelView visibleItems (default 5), isCyclic, selectionDivider (drawn just
 * above and below the middle item), WheelVerticalView selectionDividerHeight.
 */
public class AbstractWheel extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_DIVIDER_HEIGHT_DP = 2;
	/** Time for settling on an item and for a scroll asked by setCurrentItem(index, true). */
	private static final int SCROLL_DURATION = 300;

	private static final int STATE_IDLE = 0;
	private static final int STATE_DRAGGING = 1;
	private static final int STATE_SETTLING = 2;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;

	private int mVisibleItems;
	private boolean bCyclic;
	private Drawable mSelectionDivider;
	private int mSelectionDividerHeight;

	/** Height of one item; 0 until an item has been measured. */
	private int mItemHeight = 0;
	private int mItemWidth = 0;
	/**
	 * How far the column is moved from its rest position, in pixels; positive moves it down (the
	 * items before the current one come nearer the middle). Kept within half an item.
	 */
	private int mScrollingOffset = 0;

	private int mScrollState = STATE_IDLE;
	/** True from onScrollingStarted until the matching onScrollingFinished. */
	private boolean bScrollingPerformed = false;
	private boolean bJustifying = false;

	private Scroller mScroller;
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private float mDownY;
	private float mLastTouchY;

	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	/** Parent handed to the adapter for inflating items; never attached to the window. */
	private LinearLayout mItemsParent;
	/** One reused item view per drawn row. */
	private View[] mItemViews;

	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			settleStep();
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView,
				defStyle, 0);
		mVisibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems,
				DEFAULT_VISIBLE_ITEMS);
		bCyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, false);
		mSelectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
		a.recycle();

		float density = context.getResources().getDisplayMetrics().density;
		a = context.obtainStyledAttributes(attrs, R.styleable.WheelVerticalView, defStyle, 0);
		mSelectionDividerHeight = a.getDimensionPixelSize(
				R.styleable.WheelVerticalView_selectionDividerHeight,
				(int) (DEFAULT_DIVIDER_HEIGHT_DP * density));
		a.recycle();

		// Zero or fewer rows would measure the wheel at no height and make getHeight() /
		// mVisibleItems divide by zero.
		if (mVisibleItems < 1) {
			mVisibleItems = DEFAULT_VISIBLE_ITEMS;
		}

		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mItemsParent = new LinearLayout(context);
		mItemsParent.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The wheel starts at the adapter's current item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mViewAdapter = adapter;
		// Rows of a new adapter may differ in size, so cached views and the measured row size are
		// dropped and found again.
		mItemViews = null;
		mItemHeight = 0;
		mItemWidth = 0;
		mScroller.forceFinished(true);
		removeCallbacks(mSettleRunnable);
		mScrollState = STATE_IDLE;
		mScrollingOffset = 0;
		mCurrentItem = 0;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			int current = adapter.getCurrentItem();
			if (current >= 0 && current < count) {
				mCurrentItem = current;
			}
			// The adapter hears the index actually used; a current item outside 0..count-1 falls
			// back to 0.
			adapter.setCurrentItem(mCurrentItem);
		}
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes are ignored on a non-cyclic wheel and wrapped round on a cyclic one.
	 * Animated, the wheel scrolls there (the short way round on a cyclic wheel) and the scroll
	 * listeners hear it; otherwise it jumps there silently.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!bCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (animated) {
			int itemsToScroll = index - mCurrentItem;
			if (bCyclic) {
				// The other way round the cycle. Example: count 10, from 1 to 9: itemsToScroll 8,
				// other -2, so the wheel moves back 2 items.
				int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(other) < Math.abs(itemsToScroll)) {
					itemsToScroll = other;
				}
			}
			scrollItems(itemsToScroll);
		} else {
			mScroller.forceFinished(true);
			removeCallbacks(mSettleRunnable);
			mScrollingOffset = 0;
			changeCurrentItem(index);
			// A settling scroll has already reported onScrollingStarted, so its listeners are told
			// it finished.
			if (mScrollState == STATE_SETTLING) {
				mScrollState = STATE_IDLE;
				finishScrolling();
			}
			invalidate();
		}
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the sign of the dividend; the extra + count makes it non-negative.
		// Example: wrap(-1, 10) = ((-1) + 10) % 10 = 9.
		return ((index % count) + count) % count;
	}

	private void changeCurrentItem(int index) {
		mCurrentItem = index;
		if (mViewAdapter != null) {
			mViewAdapter.setCurrentItem(index);
		}
	}

	// ---------------------------------------------------------------- scrolling

	/**
	 * Moves the column by delta pixels, making each item that passes the middle current. Returns
	 * true when the first or last item of a non-cyclic wheel stopped the move.
	 */
	private boolean doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		// With no row size or no items nothing can move; reporting an edge makes a running fling
		// stop.
		if (h <= 0 || count <= 0) {
			mScrollingOffset = 0;
			return true;
		}
		mScrollingOffset += delta;
		int item = mCurrentItem;
		// Each time the offset passes half a row, the item above becomes current and a row is
		// taken off. Example: h 60, offset 70: item - 1, offset 10.
		while (mScrollingOffset > h / 2) {
			if (!bCyclic && item <= 0) {
				break;
			}
			item--;
			mScrollingOffset -= h;
		}
		while (mScrollingOffset < -h / 2) {
			if (!bCyclic && item >= count - 1) {
				break;
			}
			item++;
			mScrollingOffset += h;
		}
		boolean bEdge = false;
		if (!bCyclic) {
			// On a non-cyclic wheel the column cannot move past its first or last item; the offset
			// is clamped and the edge reported.
			if (item <= 0 && mScrollingOffset > 0) {
				mScrollingOffset = 0;
				bEdge = true;
			}
			if (item >= count - 1 && mScrollingOffset < 0) {
				mScrollingOffset = 0;
				bEdge = true;
			}
		} else {
			item = wrap(item, count);
		}
		if (item != mCurrentItem) {
			changeCurrentItem(item);
			// A copy, so a listener may add listeners while being notified.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingValueChanged(this);
			}
		}
		invalidate();
		return bEdge;
	}

	private void startScrolling() {
		if (!bScrollingPerformed) {
			bScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (bScrollingPerformed) {
			bScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void scrollItems(int itemsToScroll) {
		int h = getItemHeight();
		if (itemsToScroll == 0 && mScrollingOffset == 0) {
			return;
		}
		startScrolling();
		bJustifying = false;
		// Moving forward by items moves the column up, so the distance is negative. Example: h 60,
		// 2 items, offset 10: -130, which ends two items on with offset 0.
		startSettle(-itemsToScroll * h - mScrollingOffset);
	}

	private void fling(int velocityY) {
		bJustifying = false;
		mScroller.forceFinished(true);
		mLastScrollY = 0;
		// Bounds this wide never stop the scroller themselves; only the edge check in doScroll
		// ends a fling early.
		mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		mScrollState = STATE_SETTLING;
		removeCallbacks(mSettleRunnable);
		// settleStep then runs once per animation frame until the scroll ends.
		postOnAnimation(mSettleRunnable);
	}

	/**
	 * Brings the nearest item exactly to the middle; ends the scroll when it is there already.
	 */
	private void justify() {
		if (mScrollingOffset != 0) {
			bJustifying = true;
			startSettle(-mScrollingOffset);
		} else {
			mScrollState = STATE_IDLE;
			finishScrolling();
		}
	}

	private void startSettle(int distance) {
		mScroller.forceFinished(true);
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		mScrollState = STATE_SETTLING;
		removeCallbacks(mSettleRunnable);
		postOnAnimation(mSettleRunnable);
	}

	private void settleStep() {
		// A step left over after a touch or a jump changed the state does nothing.
		if (mScrollState != STATE_SETTLING) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			boolean bEdge = delta != 0 && doScroll(delta);
			// A fling or item scroll stops at an edge; a justify run is left to reach its end.
			if (bEdge && !bJustifying) {
				mScroller.forceFinished(true);
			}
			if (!mScroller.isFinished()) {
				postOnAnimation(mSettleRunnable);
				return;
			}
		}
		// A fling or scroll that stopped between items is followed by a justify; after the justify
		// the offset is forced to 0 so the wheel ends exactly on an item.
		if (mScrollingOffset != 0 && !bJustifying) {
			justify();
			return;
		}
		mScrollingOffset = 0;
		bJustifying = false;
		mScrollState = STATE_IDLE;
		finishScrolling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() <= 0) {
			return super.onTouchEvent(event);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// A wheel inside a ScrollView keeps its own vertical drags.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mDownY = event.getY();
			mLastTouchY = mDownY;
			if (mScrollState == STATE_SETTLING) {
				// Catching a moving wheel: it stops under the finger.
				mScroller.forceFinished(true);
				removeCallbacks(mSettleRunnable);
				mScrollState = STATE_DRAGGING;
			}
			bJustifying = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			// Movement within the touch slop is not a drag, so the release counts as a tap.
			if (mScrollState != STATE_DRAGGING && Math.abs(y - mDownY) > mTouchSlop) {
				mScrollState = STATE_DRAGGING;
				startScrolling();
			}
			if (mScrollState == STATE_DRAGGING) {
				int delta = (int) (y - mLastTouchY);
				if (delta != 0) {
					doScroll(delta);
					// Adding the whole-pixel delta rather than setting y keeps the fraction, so
					// slow drags of under a pixel per event still add up.
					mLastTouchY += delta;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mScrollState == STATE_DRAGGING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				// Too slow for a fling: the wheel only snaps to the nearest item.
				if (Math.abs(velocityY) > mMinFlingVelocity) {
					fling(velocityY);
				} else {
					justify();
				}
			} else {
				onTap(event.getY());
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mScrollState == STATE_DRAGGING) {
				justify();
			}
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	private void onTap(float y) {
		int h = getItemHeight();
		if (h <= 0) {
			return;
		}
		// Example: view height 300, h 60, offset 0, tap at y 215: fromMiddle 65, floor(1.08 + 0.5)
		// = 1, the next item. Taps within half a row of the middle give 0 and scroll nothing.
		float fromMiddle = y - getHeight() / 2f - mScrollingOffset;
		int items = (int) Math.floor(fromMiddle / h + 0.5f);
		if (items != 0) {
			int target = mCurrentItem + items;
			if (bCyclic || (target >= 0 && target < getItemsCount())) {
				setCurrentItem(bCyclic ? wrap(target, getItemsCount()) : target, true);
			}
		}
		// Reported for every tap, including one on the middle item.
		performClick();
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSettleRunnable);
		mScroller.forceFinished(true);
		// Once the step callback is removed the settle would never end, so the listeners are told
		// now.
		if (mScrollState == STATE_SETTLING) {
			mScrollingOffset = 0;
			mScrollState = STATE_IDLE;
			finishScrolling();
		}
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------- measuring and drawing

	/**
	 * Measures the first item once to learn the row height (and width).
	 */
	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		if (getItemsCount() > 0) {
			View item = mViewAdapter.getItem(0, null, mItemsParent);
			if (item != null) {
				// Before layout the width is 0; the item is then measured with no width limit.
				int width = getWidth() - getPaddingLeft() - getPaddingRight();
				int widthSpec = width > 0
						? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				ViewGroup.LayoutParams lp = item.getLayoutParams();
				int heightSpec = (lp != null && lp.height > 0)
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				item.measure(widthSpec, heightSpec);
				mItemHeight = item.getMeasuredHeight();
				mItemWidth = item.getMeasuredWidth();
			}
		}
		// This fallback is not stored, so the item is measured again on the next call.
		if (mItemHeight <= 0 && getHeight() > 0) {
			return getHeight() / mVisibleItems;
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight();
		int desiredWidth = mItemWidth + getPaddingLeft() + getPaddingRight();
		// Exactly visibleItems rows tall, plus padding.
		int desiredHeight = h * mVisibleItems + getPaddingTop() + getPaddingBottom();
		desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
		desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		if (count <= 0 || h <= 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Top of the middle row. Example: height 300, h 60: 120.
		int middleTop = (getHeight() - h) / 2;
		// One extra row above and below so no gap shows while the column moves.
		int half = mVisibleItems / 2 + 1;
		// Example: 5 visible items: half 3, 7 rows drawn.
		int rows = half * 2 + 1;
		if (mItemViews == null || mItemViews.length != rows) {
			mItemViews = new View[rows];
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = -half; i <= half; i++) {
			int slot = i + half;
			int index = mCurrentItem + i;
			if (bCyclic) {
				index = wrap(index, count);
			}
			View item;
			if (index >= 0 && index < count) {
				item = mViewAdapter.getItem(index, mItemViews[slot], mItemsParent);
			} else {
				// Rows past the ends of a non-cyclic wheel get the adapter's empty item so the
				// column keeps its spacing.
				item = mViewAdapter.getEmptyItem(mItemViews[slot], mItemsParent);
			}
			// The returned view is kept so the adapter can reuse it on the next frame.
			mItemViews[slot] = item;
			if (item == null) {
				continue;
			}
			// Item views are never attached to the window, so they are measured and laid out here
			// by hand.
			item.measure(widthSpec, heightSpec);
			item.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), middleTop + i * h + mScrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}

		if (mSelectionDivider != null) {
			// The dividers span the full view width, padding included.
			mSelectionDivider.setBounds(0, middleTop - mSelectionDividerHeight, getWidth(),
					middleTop);
			mSelectionDivider.draw(canvas);
			mSelectionDivider.setBounds(0, middleTop + h, getWidth(),
					middleTop + h + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
		}
	}
}
