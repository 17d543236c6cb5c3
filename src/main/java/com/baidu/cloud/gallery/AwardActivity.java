/*
 * Shows a web page in a full-screen WebView with a back control and a loading dialog. addSettings
 * turns on JavaScript and zoom, turns off the cache, and installs a client that keeps links inside
 * the WebView. The client shows the dialog when a page starts loading and dismisses it when the
 * page finishes.
 */
package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AwardActivity extends Activity {
	private WebView mWebView;
	private View mBack;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award);
		findView();
		// Must follow findView, because it uses mWebView and mBack.
		addSettings();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the window if a page is still loading.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	private void findView() {
		mWebView = (WebView) findViewById(R.id.awardWeb);
		mBack = findViewById(R.id.award_top_back);
	}

	private void addSettings() {
		mWebView.setInitialScale(100);
		WebSettings setting = mWebView.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new LocalWebViewClient());
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AwardActivity.this.onBackPressed();
			}
		});
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
	}

	private class LocalWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView rather than handed to another app.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mDialog.dismiss();
		}
	}
}
