package com.belsazo.sdk.view;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts its scrolling The onScrollingFinished() method is called when the wheel has ended or stopped scrolling. Note that scrolling is asynchronious, so these methods are not always called in pairs.
 * </p>
 * 
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(AbstractWheel wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(AbstractWheel wheel);

	/**
	 * Callback method to be invoked when the current item changes while the wheel scrolls.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	default void onScrollingValueChanged(AbstractWheel wheel) {
	}
}
