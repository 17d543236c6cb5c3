package cn.garrilix.motu.share.qweibo;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calls a QQ Weibo API with OAuth 1.0 HMAC-SHA1 signed parameters in the query string.
 */
public class QWeiboRequest {
	private static final SecureRandom sRandom = new SecureRandom();

	/**
	 * Sends the signed request. GET puts the parameters in the query, POST in a form body, and a
	 * POST with files sends a multipart body whose file parts are not signed. Returns the
	 * answer's body, or null when the server does not answer 200.
	 */
	public String syncRequest(String url, String httpMethod, OauthKey key,
			List<QParameter> parameters, List<QParameter> files) throws Exception {
		String query = getSignedQuery(url, httpMethod, key, parameters);
		QHttpClient http = new QHttpClient();
		if ("GET".equalsIgnoreCase(httpMethod)) {
			return http.httpGet(url, query);
		} else if (files == null || files.isEmpty()) {
			return http.httpPost(url, query);
		}
		return http.httpPostWithFile(url, query, files);
	}

	/**
	 * The parameters with the OAuth ones added, sorted and encoded, ending with oauth_signature.
	 * url must have no query part. The token, callback and verifier go in only when key has them.
	 */
	static String getSignedQuery(String url, String httpMethod, OauthKey key,
			List<QParameter> parameters) throws Exception {
		List<QParameter> params = new ArrayList<QParameter>();
		if (parameters != null) {
			params.addAll(parameters);
		}
		params.add(new QParameter("oauth_consumer_key", key.customKey));
		params.add(new QParameter("oauth_nonce", Long.toHexString(sRandom.nextLong())));
		params.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
		params.add(new QParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new QParameter("oauth_version", "1.0"));
		if (key.tokenKey != null) {
			params.add(new QParameter("oauth_token", key.tokenKey));
		}
		if (key.callbackUrl != null) {
			params.add(new QParameter("oauth_callback", key.callbackUrl));
		}
		if (key.verify != null) {
			params.add(new QParameter("oauth_verifier", key.verify));
		}
		Collections.sort(params);
		String normalized = QHttpUtil.encodeParameters(params);
		String base = httpMethod.toUpperCase() + "&" + QHttpUtil.encode(url) + "&"
				+ QHttpUtil.encode(normalized);
		String secret = QHttpUtil.encode(key.customSecrect) + "&" + QHttpUtil.encode(key.tokenSecrect);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		return normalized + "&oauth_signature=" + QHttpUtil.encode(signature);
	}
}
