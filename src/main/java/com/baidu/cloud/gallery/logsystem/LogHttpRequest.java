/*
 * Reports a single page event to a statistics endpoint, adding device details that LogParams
 * gathered when it was first created. The HttpRequest base class asks this class for the URL, the
 * parameters and the response to hand back. fillParams copies each non-empty LogParams field, then
 * adds the page and an optional label. No reply data is ever parsed.
 */
package com.baidu.cloud.gallery.logsystem;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogHttpRequest extends HttpRequest {
	LogParams logParams = null;
	String mPage;
	String mLabel;
	/**
	 * Uses the shared LogParams instance, whose fields are filled on its first creation; page and
	 * label are the values reported for this one event.
	 */
	public LogHttpRequest(Context context, String page, String label) {
		this.logParams = LogParams.getSingleton(context);
		this.mPage = page;
		this.mLabel = label;
	}

	@Override
	protected String getUrl() {
		return UrlLocation.BASE_URL;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		// pid goes first and is always sent; each later device field is added only when non-empty,
		// so a failed lookup in LogParams simply drops that key.
		params.add(new BasicNameValuePair("pid", UrlLocation.PID));
		
		if (!TextUtils.isEmpty(logParams.carrier)) {
			params.add(new BasicNameValuePair("carrier", logParams.carrier));
		}
		if (!TextUtils.isEmpty(logParams.wifiOr3G)) {
			params.add(new BasicNameValuePair("wifiOr3G", logParams.wifiOr3G));
		}
		if (!TextUtils.isEmpty(logParams.brand)) {
			params.add(new BasicNameValuePair("brand", logParams.brand));
		}
		if (!TextUtils.isEmpty(logParams.model)) {
			params.add(new BasicNameValuePair("model", logParams.model));
		}
		if (!TextUtils.isEmpty(logParams.systemVersion)) {
			params.add(new BasicNameValuePair("systemVersion", logParams.systemVersion));
		}
		if (!TextUtils.isEmpty(logParams.language)) {
			params.add(new BasicNameValuePair("language", logParams.language));
		}
		// Unlike the other device fields, from is always present, and it falls back to "unknown"
		// when the channel lookup left it empty.
		if (!TextUtils.isEmpty(logParams.from)) {
			params.add(new BasicNameValuePair("from", logParams.from));
		} else {
			params.add(new BasicNameValuePair("from", "unknown"));
		}
		if (!TextUtils.isEmpty(logParams.ip)) {
			params.add(new BasicNameValuePair("ip", logParams.ip));
		}
		if (!TextUtils.isEmpty(logParams.ua)) {
			params.add(new BasicNameValuePair("ua", logParams.ua));
		}
		if (!TextUtils.isEmpty(logParams.uid)) {
			params.add(new BasicNameValuePair("uid", logParams.uid));
		}
		
		// page is added even when it is empty or null, while label is omitted when empty.
		params.add(new BasicNameValuePair("page", mPage));
		if (!TextUtils.isEmpty(mLabel)) {
			params.add(new BasicNameValuePair("label", mLabel));
		}		
	}

	@Override
	protected HttpResponse getResponse(byte[] result, Object tag) {
		return null;
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
