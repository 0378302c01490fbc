/*
 * Builds its views in code when the dialog is first created, and keeps the four texts and two
 * click listeners in fields apart from those views. Each text setter stores its value and calls
 * refreshViews, which copies every text into whatever views exist and hides those whose text is
 * null. Values set before show() are therefore applied in onCreate, and later ones at once. The
 * type, fixed in the constructor, decides in createContentView whether a title and buttons are
 * built at all. Button clicks come back to onClick, which hands them to the matching listener or
 * dismisses.
 */
package com.belsazo.sdk.view.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsazo.sdk.R;

/**
 * The app's alert dialog: a title, a message and up to two buttons (confirm and cancel), or, as
 * PROGRESS_TYPE, a spinning wheel beside a message ("please wait"). The views are built in code;
 * they carry the ids R.id.title_text, R.id.content_text, R.id.confirm_button, R.id.cancel_button
 * and R.id.progressWheel.
 *
 * A button with no click listener just dismisses the dialog; a button whose text is null is not
 * shown. The texts may be set before or after show().
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int NORMAL_TYPE   = 0;
	public static final int PROGRESS_TYPE = 1;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * Any value other than PROGRESS_TYPE gives the title, message and button layout.
	 */
	private final int mAlertType;

	private CharSequence mTitleText;
	private CharSequence mContentText;
	private CharSequence mConfirmText;
	private CharSequence mCancelText;

	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	// 界面控件，onCreate中创建
	private TextView	mTitleView;
	private TextView	mContentView;
	private Button		mConfirmButton;
	private Button		mCancelButton;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		mAlertType = alertType;
		// A touch outside the window does not close the dialog; the back key still cancels it, as
		// a Dialog is cancelable by default.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which otherwise throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView());
		// Applies the texts that were set before show(), since the views did not exist then.
		refreshViews();
	}

	/**
	 * Converts dp to whole pixels, rounding to nearest: at density 2.625, dp(20) is 52.5 + 0.5,
	 * giving 53.
	 */
	private int dp(int iValue) {
		return (int) (iValue * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private View createContentView() {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(24), dp(20), dp(24), dp(16));
		root.setMinimumWidth(dp(260));

		// This branch returns early, so mTitleView and both buttons stay null. In this type the
		// title, the button texts and the listeners have no visible effect, and only the message
		// shows.
		if (mAlertType == PROGRESS_TYPE) {
			// 等待框：转圈 + 提示文字
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);

			ProgressBar progress = new ProgressBar(context);
			progress.setId(R.id.progressWheel);
			progress.setIndeterminate(true);
			row.addView(progress, new LinearLayout.LayoutParams(dp(40), dp(40)));

			mContentView = new TextView(context);
			mContentView.setId(R.id.content_text);
			mContentView.setTextSize(16);
			mContentView.setPadding(dp(16), 0, 0, 0);
			row.addView(mContentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			root.addView(row);
			return root;
		}

		mTitleView = new TextView(context);
		mTitleView.setId(R.id.title_text);
		mTitleView.setTextSize(19);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(mTitleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mContentView = new TextView(context);
		mContentView.setId(R.id.content_text);
		mContentView.setTextSize(15);
		mContentView.setGravity(Gravity.CENTER_HORIZONTAL);
		mContentView.setPadding(0, dp(12), 0, dp(12));
		root.addView(mContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER_HORIZONTAL);

		// Cancel is added first, so it sits left of confirm. With equal weights each gets half the
		// row, and when one is GONE the other fills it.
		mCancelButton = new Button(context);
		mCancelButton.setId(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		mConfirmButton = new Button(context);
		mConfirmButton.setId(R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		buttons.addView(mConfirmButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/**
	 * Copies the texts into the views; does nothing before onCreate has built them.
	 */
	private void refreshViews() {
		if (mTitleView != null) {
			mTitleView.setText(mTitleText);
			mTitleView.setVisibility(mTitleText == null ? View.GONE : View.VISIBLE);
		}
		if (mContentView != null) {
			mContentView.setText(mContentText);
			mContentView.setVisibility(mContentText == null ? View.GONE : View.VISIBLE);
		}
		if (mConfirmButton != null) {
			mConfirmButton.setText(mConfirmText);
			mConfirmButton.setVisibility(mConfirmText == null ? View.GONE : View.VISIBLE);
		}
		if (mCancelButton != null) {
			mCancelButton.setText(mCancelText);
			mCancelButton.setVisibility(mCancelText == null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Chained setters return this. Each text setter refreshes at once, so a dialog already shown
	 * updates, for example a progress message changed while waiting.
	 */
	public SweetAlertDialog setTitleText(CharSequence text) {
		mTitleText = text;
		refreshViews();
		return this;
	}

	public SweetAlertDialog setContentText(CharSequence text) {
		mContentText = text;
		refreshViews();
		return this;
	}

	public SweetAlertDialog setConfirmText(CharSequence text) {
		mConfirmText = text;
		refreshViews();
		return this;
	}

	public SweetAlertDialog setCancelText(CharSequence text) {
		mCancelText = text;
		refreshViews();
		return this;
	}

	/**
	 * Listeners are read only when a button is clicked, so they may be set before or after show().
	 * A listener given here replaces the dismiss, so it must close the dialog itself if that is
	 * wanted.
	 */
	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity, since this dialog is the one click listener for both.
		if (v == mConfirmButton) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v == mCancelButton) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}
}
