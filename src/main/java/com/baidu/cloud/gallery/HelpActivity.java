/*
 * Shows the help page in a WebView, loading the address from the settings_help_url string
 * resource. JavaScript is on, zoom controls are off and caching is disabled, so the page is
 * fetched fresh each time; findView must run before mWebView is used.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HelpActivity extends BaseActivity {
	
	private WebView mWebView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findView();
		mWebView.setInitialScale(100);
		WebSettings setting = mWebView.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(getString(R.string.settings_help_url));
	}

	@Override
	public void findView() {
		mWebView = (WebView) findViewById(R.id.helpWeb);
	}

}
