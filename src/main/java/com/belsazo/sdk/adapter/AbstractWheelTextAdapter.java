package com.belsazo.sdk.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items are text. Each item is inflated from the item resource
 * (setItemResource) and its text goes into the TextView with the id given by setItemTextResource
 * (or into the item itself when it is a TextView). The wheel keeps the adapter's current item in
 * step with its own; the item at that index is marked selected, so a colour-state-list or
 * background selector in the item layout shows the current choice.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** No resource set: items are plain TextViews made in code. */
	protected static final int NO_RESOURCE = 0;

	/** Text size of the plain TextView items, in sp. */
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId = NO_RESOURCE;
	protected int itemTextResourceId = NO_RESOURCE;

	/** Colour and size (in pixels) of the plain TextView items; 0 keeps the defaults. */
	private int mTextColor = 0;
	private int mTextSize = 0;

	private int mCurrentItem = 0;

	private List<DataSetObserver> mObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Text shown for the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	@Override
	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	public void setCurrentItem(int index) {
		mCurrentItem = index;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside 0..getItemsCount()-1 gives null.
		if (index >= 0 && index < getItemsCount()) {
			// A reused view keeps its layout; only its text and selected state are set again
			// below.
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			// Selection is recomputed on every bind, because a reused view may have been the
			// current item before.
			getTextView(index, convertView, mCurrentItem);
			return convertView;
		}
		return null;
	}

	/**
	 * A blank item of the same layout, shown above the first and below the last item so those can
	 * reach the middle of the wheel.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		// Clears everything a reused item may still carry: text, drawables and selection.
		TextView textView = findTextView(convertView);
		if (textView != null) {
			textView.setText(null);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textView.setSelected(false);
		}
		return convertView;
	}

	/**
	 * Fills the item's TextView for index and marks it selected when index is current. Returns the
	 * TextView, or null when the item has none.
	 */
	protected TextView getTextView(int index, View convertView, int current) {
		TextView textView = findTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text);
			textView.setSelected(index == current);
		}
		return textView;
	}

	private TextView findTextView(View view) {
		if (view == null) {
			return null;
		}
		// With no text id, the item itself must be a TextView. Otherwise null is returned and the
		// item is left without text.
		if (itemTextResourceId == NO_RESOURCE) {
			return (view instanceof TextView) ? (TextView) view : null;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == NO_RESOURCE) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// mTextSize is in pixels. The default goes through setTextSize(float), which takes sp.
			if (mTextSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			} else {
				textView.setTextSize(DEFAULT_TEXT_SIZE);
			}
			// 0 means "not set", so fully transparent black cannot be chosen as the colour.
			if (mTextColor != 0) {
				textView.setTextColor(mTextColor);
			}
			// One line only, so every item has the same height on the wheel.
			textView.setLines(1);
			return textView;
		}
		// Not attached here; the wheel adds the view itself, and parent only supplies the layout
		// params.
		return inflater.inflate(resource, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created at the first registration; unregistering before that does nothing.
		if (mObservers == null) {
			mObservers = new ArrayList<DataSetObserver>();
		}
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (mObservers != null) {
			mObservers.remove(observer);
		}
	}
}
