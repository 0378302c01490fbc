package com.belsazo.sdk;

import android.os.Bundle;
import android.widget.TextView;

/**
 * About page: the app's name and version above the about text.
 */
public class AboutUsActivity extends BaseActivity {

	private TextView textAppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setPageName("AboutUsActivity");

		init();
	}

	private void initViews() {
		textAppVersion = (TextView) findViewById(R.id.tv_app_version);
	}

	/**
	 * The version comes from the system config, as on the version page.
	 */
	private void loadData() {
		// Name, version label and the version from the system config, separated by spaces. This
		// needs textAppVersion, so initViews must run first.
		textAppVersion.setText(getResources().getString(R.string.app_name) + " "
				+ getResources().getString(R.string.app_version) + " "
				+ myconfig.getSystemConfig().getAppVersion());
	}

	/**
	 * initViews must come first because loadData writes into the view it finds.
	 */
	private void init() {
		initViews();
		loadData();
	}
}
