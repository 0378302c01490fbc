package com.belsazo.sdk;

import android.os.Bundle;
import android.view.View;

import com.belsazo.sdk.view.SettingItem;

/**
 * The per-user switches that no other screen shows: location, trail and notification. Each
 * switch is saved as soon as it is clicked; "done" saves and closes the screen.
 */
public class OtherSettingActivity extends BaseActivity {

	private SettingItem itemLocation;
	private SettingItem itemTrail;
	private SettingItem itemNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_setting);
		setPageName("OtherSettingActivity");

		init();
	}

	private void initViews() {
		itemLocation = (SettingItem) findViewById(R.id.other_settings_btn_location);
		itemTrail = (SettingItem) findViewById(R.id.other_settings_btn_trail);
		itemNotification = (SettingItem) findViewById(R.id.other_settings_btn_notification);

		// One listener serves all three switches, since saveSetting always stores all of them.
		SettingItem.OnSwitchClickListener listener = new SettingItem.OnSwitchClickListener() {
			@Override
			public void onClick() {
				saveSetting();
			}
		};
		itemLocation.setOnSwitchClickListener(listener);
		itemTrail.setOnSwitchClickListener(listener);
		itemNotification.setOnSwitchClickListener(listener);
	}

	private void init() {
		initViews();
	}

	/**
	 * Runs on every onResume, so the switches always show the stored values.
	 */
	private void loadSetting() {
		itemLocation.setState(myconfig.getUserConfig().getLocation());
		itemTrail.setState(myconfig.getUserConfig().getTrail());
		itemNotification.setState(myconfig.getUserConfig().getNotification());
	}

	/**
	 * All three switches are stored together. A changed notification switch is applied to the
	 * message push at once.
	 */
	private void saveSetting() {
		// This must be read before setNotification overwrites the stored value; afterwards the two
		// always match.
		boolean bNotificationChanged = myconfig.getUserConfig().getNotification() != itemNotification.getState();

		myconfig.getUserConfig().setLocation(itemLocation.getState());
		myconfig.getUserConfig().setTrail(itemTrail.getState());
		myconfig.getUserConfig().setNotification(itemNotification.getState());
		myconfig.getUserConfig().saveUserConfig();

		if (bNotificationChanged) {
			util.applyMessagePush();
		}
	}

	@Override
	protected void onResume() {
		loadSetting();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving by back also keeps the switches. After "done" this saves again with nothing
		// changed, so the push is not applied twice.
		saveSetting();
		super.onPause();
	}

	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.other_setting_done:
				saveSetting();
				finish();
				break;
			default:
				break;
		}
	}
}
