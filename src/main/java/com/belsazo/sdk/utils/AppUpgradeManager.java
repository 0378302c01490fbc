package com.belsazo.sdk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belsazo.sdk.R;
import com.belsazo.sdk.SplashActivity;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;

/**
 * Offers the newer version that the server announced (SplashActivity, after InitThread). The
 * splash stays open while the prompt is up:
 * - "update now" opens the version's url (the download page) with ACTION_VIEW and closes the
 *   splash, so this version ends while the user gets the new one;
 * - "update later", or the back key, goes on into the app (SplashActivity.gotoLoginActivity()).
 */
public class AppUpgradeManager {

	private Activity mActivity;
	private String mVersionUrl;
	private String mIntroduction;
	private SweetAlertDialog mDialog;

	public AppUpgradeManager(Activity activity, String sVersionUrl, String sIntroduction) {
		mActivity = activity;
		mVersionUrl = sVersionUrl;
		mIntroduction = sIntroduction;
	}

	/**
	 * Shows the prompt: the new-version title, the server's introduction of the version, and the
	 * "update now" / "update later" buttons.
	 */
	public void newVersionPrompt() {
		if (mActivity == null) {
			return;
		}
		mDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE);
		mDialog.setOwnerActivity(mActivity);
		mDialog.setTitleText(mActivity.getResources().getText(R.string.new_version_tip));
		// Without an introduction the dialog shows only the title and the buttons.
		if (mIntroduction != null && !mIntroduction.isEmpty()) {
			mDialog.setContentText(mIntroduction);
		}
		mDialog.setConfirmText(mActivity.getResources().getText(R.string.update_now));
		mDialog.setCancelText(mActivity.getResources().getText(R.string.update_later));
		mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The dialog is dismissed before the splash may finish in upgradeNow, so it does
				// not outlive its window.
				sweetAlertDialog.dismiss();
				upgradeNow();
			}
		});
		mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				upgradeLater();
			}
		});
		// The back key cancels the dialog, which is treated the same as "update later".
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				upgradeLater();
			}
		});
		mDialog.show();
	}

	/**
	 * Opens the download page of the new version and closes the splash. Without a url there is
	 * nothing to open, and the app goes on as with "later".
	 */
	private void upgradeNow() {
		if (mVersionUrl == null || mVersionUrl.isEmpty()) {
			upgradeLater();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionUrl));
		mActivity.startActivity(intent);
		// The splash closes through its own finishSplash(); any other screen is just finished.
		if (mActivity instanceof SplashActivity) {
			((SplashActivity) mActivity).finishSplash();
		} else {
			mActivity.finish();
		}
	}

	private void upgradeLater() {
		// Outside the splash, "later" only closes the prompt and leaves the user where they were.
		if (mActivity instanceof SplashActivity) {
			((SplashActivity) mActivity).gotoLoginActivity();
		}
	}
}
