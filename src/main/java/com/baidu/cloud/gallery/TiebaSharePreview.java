/*
 * Opens a share preview page in a WebView by POSTing form data built from the intent's "bundle"
 * extras, the stored session credential and a derived token. The token is the lowercase MD5 of the
 * credential followed by a fixed salt string. Each field passes through enc before being joined,
 * and the back button finishes the activity.
 */
package com.baidu.cloud.gallery;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.MD5;
import com.baidu.cloud.gallery.util.StatisticUtil;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TiebaSharePreview extends BaseActivity implements android.view.View.OnClickListener{

    String TAG = "TiebaSharePreview";
    boolean isLoadedSend = true;
    
    private WebView mWebView;
    private View mBtnBack;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_tieba_preview);
		StatisticUtil.onEvent(this, "成功贴吧分享", "成功贴吧分享");
		findView();
		addListener();
		// Page is shown at 100% scale with JavaScript on, zoom controls off and caching off, so
		// each visit posts and loads afresh.
		mWebView.setInitialScale(100);
		WebSettings setting = mWebView.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //不使用缓存  
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);   
		
		// Requires the "bundle" extra; any missing key yields null, which enc sends as the text
		// "null".
		Bundle b = getIntent().getBundleExtra("bundle");
		String ti = b.getString("ti");
		String open_type = b.getString("openType");
		String fn = b.getString("fn");
		String imgurl = b.getString("imageurl");
		String un = b.getString("un");
		String id = b.getString("id");
		String bduss = UserInfo.getBduss(this);
		String url = b.getString("url");
		String xcurl = b.getString("xcurl");
		String img_scales = b.getString("imageScales");
		
		String tieba_xc_key = "TIEBA_TOKEN_SALT_PLACEHOLDER";
		StringBuilder key = new StringBuilder();
		key.append(bduss).append(tieba_xc_key);
		// The digest is lowercased so the tbstoken field is always lowercase hex whatever case
		// MD5.get returns.
		String tbstoken = MD5.get(key.toString()).toLowerCase();
		
		
		StringBuilder postData = new StringBuilder();
		postData.append("bduss=").append(enc(bduss)).append("&id=").append(enc(id)).append("&un=").append(enc(un))
		.append("&imgurl=").append(enc(imgurl)).append("&xcurl=").append(enc(xcurl)).append("&fn=").append(enc(fn))
		.append("&ti=").append(enc(ti)).append("&open_type=").append(enc(open_type)).append("&tbstoken=").append(enc(tbstoken)).append("&size=").append(enc(img_scales));
		
		LogUtils.d(TAG, url);
		
		// The form body is sent as UTF-8 bytes in a POST to the "url" extra rather than appended
		// to the URL.
		mWebView.postUrl(url, EncodingUtils.getBytes(postData.toString(), "UTF-8"));
	}

	/**
	 * String.valueOf turns null into "null" before encoding; if UTF-8 encoding were unsupported,
	 * the raw value is returned unencoded.
	 */
	private static String enc(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	@Override
	public void findView() {

		mWebView = (WebView)findViewById(R.id.tieba_share_web);
		mBtnBack = findViewById(R.id.btn_back);
	}

	@Override
	public void addListener() {
		mBtnBack.setOnClickListener(this);

	}

	/**
	 * The back button is the only view given this listener, so any click here closes the preview.
	 */
	@Override
	public void onClick(View v) {
		finish();

	}
}
