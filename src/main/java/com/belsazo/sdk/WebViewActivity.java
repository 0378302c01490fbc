/*
 * Shows a page in a WebView under a TitleBar, taking the title and URL from the launching intent's
 * extras and falling back to defaults when either key is missing.
 */
package com.belsazo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belsazo.sdk.view.TitleBar;

public class WebViewActivity extends Activity{

	private TitleBar titlebar;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// getExtras() returns null when the intent carries no extras, so the caller must supply at
		// least one.
		String title = getIntent().getExtras().getString("title","Belsazo");
		String url = getIntent().getExtras().getString("url","http://www.vendor.example");
		
		titlebar = (TitleBar)findViewById(R.id.titlebar);
		webview = (WebView)findViewById(R.id.webview);
		
		titlebar.setTitle(title);
		webview.loadUrl(url);
	}
}
