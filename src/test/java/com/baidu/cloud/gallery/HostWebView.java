package com.baidu.cloud.gallery;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Part of the host: Robolectric's WebView drops what the app posts (postUrl), so this keeps it for
 * the host's web engine (Host's `web` command), which sends it when it loads the page.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
    String postUrl;
    byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.postUrl = url;
        this.postData = postData;
        loadUrl(url);
    }
}
