/*
 * Hosts a social-account sign-in flow inside a WebView. initData reads the social type from the
 * launching intent, sets the title and loads that type's bind URL. When a page finishes at the
 * after-auth or finish-bind URL, script in the page sends its HTML through the "local_obj" bridge
 * to showSource, which turns it into a SocialResponse and posts it to MyHandler. MyHandler sets
 * RESULT_OK when the error code is 0, and finishes the activity in both outcomes. mSocialType is
 * shared between initData and the bridge, and session cookies are removed on destroy.
 */
package com.baidu.sapi2.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.cloud.gallery.R;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.loginshare.Utils;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class SocialLoginAcitivity extends TitleActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mRefresh;
    private ViewSwitcher mViewSwitcher;
    private SocialType mSocialType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden at start and resizes the layout when it opens, so the web
        // form's fields stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.layout_sapi_social);
        // finish() does not return from onCreate, so the views below are still set up after the
        // toast.
        if(!Utils.hasActiveNetwork(this)) {
           Toast.makeText(this, "网络异常，请您的检查网络", Toast.LENGTH_SHORT).show();
           finish();
        }
        // setupViews must run before initData, because initData uses mViewSwitcher and mWebView.
        setupViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Drops the session cookies set by the sign-in pages, so a later launch starts without
        // that session.
        cookieManager.removeSessionCookie();
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        // Back button on the left; the right button is hidden.
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setBtnText(R.string.back, R.string.sapi_social_desc);

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.sapi_social_start_viewswitcher);
        mRefresh = (TextView) findViewById(R.id.sapi_social_start_refresh);
        mProgressBar = (ProgressBar) findViewById(R.id.sapi_social_start_progressbar);
        mWebView = (WebView) findViewById(R.id.sapi_social_start_wv_show);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Form data and passwords typed into the sign-in pages are not stored by the WebView.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);

        // bind javascript
        InJavaScriptLocalObj inJavaScriptLocalObj = new InJavaScriptLocalObj(new MyHandler(this));
        inJavaScriptLocalObj.showSource(null);
        // Page script reaches this object as window.local_obj; onPageFinished calls showSource
        // through that name.
        mWebView.addJavascriptInterface(inJavaScriptLocalObj, "local_obj");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                mProgressBar.setVisibility(View.GONE);
                // The check uses contains, so any URL that includes either configured address, for
                // example with extra query parameters, triggers HTML extraction.
                if (url.contains(SapiHelper.getInstance().getSocialAfterAuthUrl())
                    || url.contains(SapiHelper.getInstance().getSocialFinishBindUrl())) {
                    // Runs script in the page that passes the inner markup of the html element to
                    // showSource, where the auth result is parsed.
                    view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 显示进度条
                super.onPageStarted(view, url, favicon);

                // Resets the bar for each new page; onProgressChanged then advances it.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // A value of 100 is not applied; onPageFinished hides the bar instead.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A window.close() from page script ends the activity.
                finish();
            }
        });

        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down or up, the WebView takes focus so the soft keyboard can open for
                // the page's inputs. Returning false still lets the WebView handle the event.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying reloads the bind URL and switches back to child 0.
                initData();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // When the extra is missing, UNKNOWN's type is used; getSocialType maps the int to a
        // SocialType.
        mSocialType = SocialType.getSocialType(intent.getIntExtra("sapi_social_type",
            SocialType.UNKNOWN.getType()));
        setTitleText(getString(R.string.sapi_social_start_title, mSocialType.getName()));
        // Child 0 is shown while the page loads; MyHandler switches to child 1 when the result is
        // not a success.
        mViewSwitcher.setDisplayedChild(0);
        mWebView.loadUrl(SapiHelper.getInstance().getSocialBindUrl(mSocialType));
    }

    @Override
    protected void onLeftBtnClick() {

        try {
            // Hides the keyboard only when a focused view with a window token exists. The finally
            // block ensures finish runs even if hiding throws.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } finally {
            finish();
        }
        // TitleActivity's version of this hook is empty.
        super.onLeftBtnClick();
    }

    /**
     * Inner, non-static class so showSource can read the activity's mSocialType. Results go
     * through MyHandler to reach the thread that created it.
     */
    final class InJavaScriptLocalObj {
        MyHandler  handler;

        InJavaScriptLocalObj(MyHandler handler) {
            this.handler = handler;
        }

        @JavascriptInterface
        public void showSource(String html) {
            // Does nothing for null html, or before initData has set the social type.
            if (html != null && mSocialType != null) {
                SocialResponse response = SapiHelper.getInstance().authResult(html, mSocialType);
                Message message = new Message();
                message.obj = response;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a destroyed activity
     * alive. When the activity has been collected, handleMessage returns early.
     */
    static class MyHandler extends Handler {

        private WeakReference<SocialLoginAcitivity> activity = null;

        public MyHandler(SocialLoginAcitivity activity) {
            this.activity = new WeakReference<SocialLoginAcitivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            SocialResponse response = (SocialResponse) msg.obj;
            SocialLoginAcitivity target = activity.get();
            if (target == null) {
                return;
            }
            // Error code 0 is success and sets RESULT_OK. A null response or any other code shows
            // child 1 and finishes without setting a result, so the caller gets the default
            // RESULT_CANCELED.
            if (activity != null && response != null && response.getErrorCode() == 0) {
                activity.get().setResult(RESULT_OK);
                activity.get().finish();
            } else {
                activity.get().mViewSwitcher.setDisplayedChild(1);
                activity.get().finish();
            }
        }
    }
}
