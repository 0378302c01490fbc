/*
 * A dialog that shows one run's result: calories, duration, heart rate, speed and distance. It
 * offers save, save-and-share and close. setRunLogInfo must be called before the dialog is first
 * created, because onCreate binds the views and fills them once through refresh; a later call only
 * stores the log. Each button listener is set in builder style, and a button with no listener just
 * dismisses. The close button goes through cancel, which also finishes the owner activity.
 */
package com.belsazo.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.RunLogInfo;

public class RunScoreDialog extends Dialog implements View.OnClickListener {
	private RunLogInfo mRunLog;
	private ImageView mCloseButton;
	private Button mSaveButton, mSaveAndShareButton;
	private TextView textCalorie, textBpm, textRunTime, textDistance, textSpeed;

	protected BelsazoUtil util = BelsazoUtil.getInstance();

	/**
	 * Receives the dialog itself so the caller can dismiss it after acting.
	 */
	public interface OnRunScoreDialogClickListener {
		public void onClick(RunScoreDialog dialog);
	}

	public RunScoreDialog(Context context) {
		super(context, R.style.run_score_dialog);
	}

	public void setRunLogInfo(RunLogInfo runloginfo) {
		mRunLog = runloginfo;
	}

	private OnRunScoreDialogClickListener mSaveClickListener;

	public RunScoreDialog setSaveClickListener(OnRunScoreDialogClickListener listener) {
		mSaveClickListener = listener;
		return this;
	}

	private OnRunScoreDialogClickListener mSaveAndShareClickListener;

	public RunScoreDialog setSaveAndShareClickListener(OnRunScoreDialogClickListener listener) {
		mSaveAndShareClickListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.run_score_dialog);

		mSaveButton = (Button) findViewById(R.id.save_only);
		mSaveAndShareButton = (Button) findViewById(R.id.save_and_share);
		textCalorie = (TextView) findViewById(R.id.record_calorie);
		textRunTime = (TextView) findViewById(R.id.record_duration);
		textBpm = (TextView) findViewById(R.id.record_bpm);
		textSpeed = (TextView) findViewById(R.id.record_speed);
		textDistance = (TextView) findViewById(R.id.record_distance);
		mCloseButton = (ImageView) findViewById(R.id.close);

		mSaveButton.setOnClickListener(this);
		mSaveAndShareButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		// Outside taps do nothing; only the close button or a back press reach cancel.
		setCanceledOnTouchOutside(false);

		refresh();
	}

	/**
	 * Colors the part before the decimal point light orange and the rest white, e.g. "5.32" shows
	 * "5" orange and ".32" white. With no point, or a null or empty string, the view's text is
	 * left as it was.
	 */
	private void refreshDistance(String sDistance) {
		if (sDistance != null && !sDistance.isEmpty()) {
			SpannableString ss = new SpannableString(sDistance);
			int iLen = sDistance.indexOf('.');
			if (iLen >= 0) {
				ss.setSpan(
						new ForegroundColorSpan(getContext().getResources()
								.getColor(R.color.belsazo_color_light_orange)),
						0, iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(
						new ForegroundColorSpan(getContext().getResources()
								.getColor(R.color.belsazo_color_full_white)),
						iLen, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				textDistance.setTextSize(60);
				textDistance.setText(ss);
			}
		}
	}

	private void refresh() {
		if (mRunLog != null) {
			// Integer division drops the remainder, e.g. 125300 becomes 125.
			long lRunTime = mRunLog.getRunTime() / 1000; // 秒

			int iDistance = mRunLog.getDistance();
			int iBpm = mRunLog.getBpm();

			refreshDistance(util.formatDistance(iDistance));

			// Concatenating with "" passes a string, so setText does not take the int as a
			// resource id.
			textCalorie.setText("" + mRunLog.getCalorie());
			textRunTime.setText(util.formatTimeColonStyle(lRunTime));
			textBpm.setText("" + iBpm);
			// Speed is computed from the raw distance and the whole seconds above.
			textSpeed.setText(util.formatSpeed(iDistance, lRunTime));
		}
	}

	@Override
	public void cancel() {
		dismissWithAnimation(true);
		if (getOwnerActivity() != null) {
			getOwnerActivity().finish();
		}
	}

	public void dismissWithAnimation() {
		dismissWithAnimation(false);
	}

	/**
	 * Both the cancel path and the button path end in a plain dismiss.
	 */
	private void dismissWithAnimation(boolean fromCancel) {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			cancel();
			break;
		case R.id.save_only:
			// A listener replaces the default dismiss, so it must close the dialog itself if it
			// should go away.
			if (mSaveClickListener != null) {
				mSaveClickListener.onClick(RunScoreDialog.this);
			} else {
				dismissWithAnimation();
			}
			break;
		case R.id.save_and_share:
			if (mSaveAndShareClickListener != null) {
				mSaveAndShareClickListener.onClick(RunScoreDialog.this);
			} else {
				dismissWithAnimation();
			}
			break;
		default:
			break;
		}
	}
}
