/*
 * Hosts the app's four-tab main screen behind a splash image and decides at startup whether to
 * show the first-run start page or the login screen, or to log in automatically with the saved
 * login string. onCreate builds the tabs and splash, then preAutoLogin may start a request task
 * whose reply is handled in processRequest. A successful reply stores the login info, starts a
 * LoginThread, shows or hides the expert tab and fades the splash out; a failing reply opens
 * LoginActivity. onResume and a completed login post a delayed MSG_DELAY_PROCESS message, and
 * processDelayProcess reveals the main view and opens the start page or login screen when needed.
 * Tab index 1 is the expert tab throughout, and destroying the activity saves the exit mode,
 * releases shared config and dictionary state, and ends the process.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.view.alertview.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

public class MusicMainActivity extends BaseTabActivity {

	private ImageView	splash;
	private View		main;
	/**
	 * True only after preAutoLogin has fired a login request; processDelayProcess reads it so it
	 * does not open LoginActivity over an automatic login that is already running.
	 */
	private boolean		bAutoLogin = false;
	private View		splashGroup;
	private Animation	alpha_fade_out;
	/**
	 * Splash background bitmap owned by this activity; releaseBmp recycles it once the splash is
	 * hidden and again guards it on destroy.
	 */
	private Bitmap		mBmp;
	private ImageView	channeel_logo;
	private View		viewLogoGroup;
	/**
	 * Used directly as a drawable resource id for the channel logo.
	 */
	private int			channelid;

	/**
	 * Set only by loginInNetwork; processRequest ignores replies while it is null.
	 */
	private BelsazoRequestTask	mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_main);
		setPageName("MusicMainActivity");
		// mTabHost must be assigned before addTabs, because setTabIndicator inflates indicators
		// from its context and adds tabs to it.
		this.mTabHost = getTabHost();
		addTabs();

		splash = (ImageView) findViewById(R.id.splash);

		splashGroup = findViewById(R.id.splash_group);
		main = findViewById(R.id.main);
		alpha_fade_out = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_out);
		alpha_fade_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing the group from layout once the fade ends stops it from covering the
				// tabs.
				splashGroup.setVisibility(View.GONE);
			}
		});

		mBmp = util.getSpalashBg();
		channelid = util.getSplashId();
		channeel_logo = (ImageView) findViewById(R.id.channel_logo);
		channeel_logo.setImageResource(channelid);
		viewLogoGroup = findViewById(R.id.logo_group);

		if (mBmp != null) {
			splash.setImageBitmap(mBmp);
		}

		// Runs last because a login reply fades splashGroup, which must already be found.
		preAutoLogin();

	}

	private void startStarPageActivity() {
		if (myconfig.getSystemConfig().getFirstStartup()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(this, StartPageActivity.class);
			this.startActivityForResult(intent, 21);
			this.overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out);
		}
	}

	private void preAutoLogin() {
		bAutoLogin = false;
		String sLoginString = myconfig.getSystemConfig().getLastLoginString();

		// All four must hold: uid above 0, auto-login enabled, and a non-null, non-empty saved
		// string; e.g. uid 0 leaves bAutoLogin false, so processDelayProcess opens the login
		// screen instead.
		if (myconfig.getSystemConfig().getLastUid() > 0 && myconfig.getSystemConfig().getAutoLogin()
				&& sLoginString != null && sLoginString.isEmpty() == false) {
			bAutoLogin = true;
			loginInNetwork();
		}
	}

	private void releaseBmp() {
		// The isRecycled check lets releaseBmp run from both processDelayProcess and
		// releaseResource without recycling twice.
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
		}

		mBmp = null;
		// Drops the view's reference so it never draws the recycled bitmap.
		splash.setImageBitmap(null);
	}

	private void loginInNetwork() {
		mRequestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		mRequestTask.execute(myconfig.getSystemConfig().getLastLoginString());
	}

	private void startLoginThread() {
		LoginThread mLoginThread = new LoginThread(getWeakHandler());
		mLoginThread.start();
	}

	@Override
	protected void processRequest(Message msg) {
		super.processRequest(msg);
		// Replies are read only when an auto-login task exists and a parser is available.
		if (mRequestTask != null && mNetParse != null) {
			String sResult = mRequestTask.getResultString();

			int error = mNetParse.getRetCode(sResult);
			// Any nonzero return code falls back to manual login.
			if (error != 0) {
				startLoginActivity();
			} else {
				// Login info is stored first; the splash fades out last, and its end listener then
				// hides splashGroup.
				mNetParse.setLoginInfoByRequestResult(sResult);
				startLoginThread();
				switchExpertActivity();
				applyExitMode();
				splashGroup.startAnimation(alpha_fade_out);
			}
		}

	}

	private void startLoginActivity() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(MusicMainActivity.this, LoginActivity.class);
		this.startActivityForResult(intent, 20);
		this.overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out);
	}

	private void releaseResource() {
		if (splashGroup != null) {
			splashGroup.clearAnimation();
		}
		releaseBmp();
		// In onDestroy, saveExitMode runs before this call, so the user config is written before
		// myconfig.deinit().
		myconfig.deinit();
		Dictionary.getInstance().clear();
	}

	private void saveExitMode() {
		if (myconfig.getUserConfig() != null) {
			// Stores true only when expert mode is on and tab 1 is current; e.g. expert mode on
			// while on tab 3 stores false.
			myconfig.getUserConfig().setExitFromExpert(
					myconfig.getUserConfig().getModeExpert() && mTabHost.getCurrentTab() == 1 ? true : false);
			myconfig.getUserConfig().saveUserConfig();
		}
	}

	private void applyExitMode() {
		if (myconfig.getUserConfig() == null) {
			return;
		}

		if (mTabHost.getCurrentTab() == 0 && myconfig.getUserConfig().getModeExpert()) {
			myconfig.getUserConfig().getExitFromExpert();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveExitMode();
		releaseResource();
		// Notifies analytics of the kill, then System.exit ends the whole process.
		MobclickAgent.onKillProcess(this);
		System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both being visible means startup already finished, so the splash image and logo are
		// hidden.
		if (splash.getVisibility() == View.VISIBLE && main.getVisibility() == View.VISIBLE) {
			splash.setVisibility(View.GONE);
			viewLogoGroup.setVisibility(View.GONE);
		}

		// 延时.
		getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 50);
	}

	/**
	 * Insertion order fixes the tab indices: 0 mix, 1 expert, 2 history, 3 settings; other methods
	 * rely on 0 and 1.
	 */
	private void addTabs() {

		setTabIndicator(R.string.music_mix, R.drawable.main_music, new Intent(this, MusicMixActivity.class));
		setTabIndicator(R.string.expert_mode, R.drawable.main_expert, new Intent(this, ExpertActivity.class));
		setTabIndicator(R.string.music_my, R.drawable.main_me, new Intent(this, MyHistoryActivity.class));
		setTabIndicator(R.string.settings, R.drawable.main_settings, new Intent(this, SettingMainActivity.class));

	}

	/**
	 * When expert mode is off, the expert tab is hidden, and if it was selected the view moves to
	 * tab 0 so no hidden tab stays current.
	 */
	public void switchExpertActivity() {
		if (myconfig.getUserConfig().getModeExpert()) {
			mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
		} else {
			// The index is read before the tab is hidden.
			int iIndex = mTabHost.getCurrentTab();
			mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
			if (iIndex == 1) {
				mTabHost.setCurrentTab(0);
			}
		}
	}

	public void gotoMixPage() {
		if (mTabHost != null) {
			mTabHost.setCurrentTab(0);
		}

	}

	private void setTabIndicator(int lable, int icon, Intent intent) {
		// The label text also serves as the tab's tag in newTabSpec.
		String sLable = getResources().getString(lable);
		View view = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_style, null);
		TextView tvLabel = (TextView) view.findViewById(R.id.tab_label);
		tvLabel.setText(lable);
		// Places the icon above the label.
		tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(sLable).setIndicator(view).setContent(intent);
		mTabHost.addTab(localTabSpec);

	}

	private void startPersonInfoActivity() {
		Intent intent = new Intent(MusicMainActivity.this, PersonInfoActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 注册后处理.
	 */
	private void processRegisting() {
		// The flag is cleared before the dialog opens, so the prompt appears only once per
		// registration.
		if (myconfig.getSystemConfig().getIsRegisting()) {
			myconfig.getSystemConfig().setIsRegisting(false);

			mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this, R.string.personinfo_settings,
					R.string.complete_setting, R.string.setting_now, R.string.setting_later, mDialogModifyListener,
					util.mSweetDialogCancelListener, null);
		}
	}

	/**
	 * Positive button of the registration prompt: closes it and opens PersonInfoActivity.
	 */
	private final SweetAlertDialog.OnSweetClickListener mDialogModifyListener = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
			startPersonInfoActivity();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 21 is the start page and 20 is login; resultCode 0 is RESULT_CANCELED and finishes
		// this activity. For 21, startLoginActivity is called whatever resultCode is.
		switch (requestCode) {
			case 21:
				if (resultCode == 0) {
					finish();
				}
				startLoginActivity();
				break;
			case 20:
				switchExpertActivity();
				if (resultCode == 0) {
					finish();
				} else {
					// Posts the same delayed message as onResume so processDelayProcess runs again
					// after login.
					getWeakHandler().sendEmptyMessageDelayed(BelsazoConstant.MSG_DELAY_PROCESS, 50);
				}
				break;
		}

	}

	@Override
	protected void processDelayProcess() {
		super.processDelayProcess();

		// On first startup, only the main view and the start page are handled and the rest is
		// skipped.
		if (myconfig.getSystemConfig().getFirstStartup()) {
			main.setVisibility(View.VISIBLE);
			startStarPageActivity();
		} else {
			// Passes once: after main becomes visible this fails, so the login screen opens at
			// most once here, and only without auto-login.
			if (splash.getVisibility() == View.VISIBLE && main.getVisibility() != View.VISIBLE) {
				main.setVisibility(View.VISIBLE);

				if (!bAutoLogin) {
					switchExpertActivity();
					startLoginActivity();
				}
			}

			// A hidden splash means the bitmap is no longer needed.
			if (splash.getVisibility() != View.VISIBLE) {
				releaseBmp();
			}
			switchExpertActivity();
			processRegisting();
		}

	}

}
