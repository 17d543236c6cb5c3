package cn.garrilix.motu.share.qweibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The two token steps of QQ Weibo's OAuth 1.0 sign-in, with the app's consumer key from Constant.
 * Between them the user approves the request token in the browser, and the callback brings the
 * verifier.
 */
public class OAuthClient {

	/**
	 * Gets a request token for data's callback URL. Sets status OK with the token and its secret,
	 * TIMESTAMP_REFUSED when the server refuses the phone's clock, or REQUEST_TOKEN_FAILED.
	 */
	public OAuthData requestToken(OAuthData data) throws Exception {
		data.setOauth_consumer_key(Constant.OAUTH_CONSUMER_KEY);
		data.setOauth_consumer_secret(Constant.OAUTH_CONSUMER_SECRET);
		OauthKey key = getKey(data);
		key.callbackUrl = data.getCallbackUrl();
		Map<String, String> rst = getTokens(Constant.REQUEST_TOKEN_URL, key);
		if (rst.containsKey("oauth_token")) {
			data.setOauth_token(rst.get("oauth_token"));
			data.setOauth_token_secret(rst.get("oauth_token_secret"));
			data.setStatus(OAuthData.OK);
		} else if ("timestamp_refused".equals(rst.get("oauth_problem"))) {
			data.setStatus(OAuthData.TIMESTAMP_REFUSED);
		} else {
			data.setStatus(OAuthData.REQUEST_TOKEN_FAILED);
		}
		return data;
	}

	/**
	 * Trades the approved request token and the verifier for an access token, and reads the
	 * account name: from the answer's "name", or else from the user info API. Sets status OK or
	 * ACCESS_TOKEN_FAILED.
	 */
	public OAuthData accessToken(OAuthData data) throws Exception {
		OauthKey key = getKey(data);
		key.verify = data.getOauth_verifier();
		Map<String, String> rst = getTokens(Constant.ACCESS_TOKEN_URL, key);
		if (!rst.containsKey("oauth_token")) {
			data.setStatus(OAuthData.ACCESS_TOKEN_FAILED);
			return data;
		}
		data.setOauth_token(rst.get("oauth_token"));
		data.setOauth_token_secret(rst.get("oauth_token_secret"));
		String name = rst.get("name");
		if (name == null) {
			List<QParameter> params = new ArrayList<QParameter>();
			params.add(new QParameter("format", "json"));
			String info = new QWeiboRequest().syncRequest(Constant.USER_INFO_URL, "GET",
					getKey(data), params, null);
			name = new JSONObject(info).getJSONObject("data").getString("name");
		}
		data.setAccount(new OAuthData.Account(name));
		data.setStatus(OAuthData.OK);
		return data;
	}

	private static OauthKey getKey(OAuthData data) {
		OauthKey key = new OauthKey();
		key.customKey = data.getOauth_consumer_key();
		key.customSecrect = data.getOauth_consumer_secret();
		key.tokenKey = data.getOauth_token();
		key.tokenSecrect = data.getOauth_token_secret();
		return key;
	}

	/**
	 * Signed GET whose form-encoded answer is read whatever the HTTP status, so that an OAuth
	 * problem report ("oauth_problem=...") comes through.
	 */
	private static Map<String, String> getTokens(String url, OauthKey key) throws Exception {
		String query = QWeiboRequest.getSignedQuery(url, "GET", key, null);
		DefaultHttpClient client = new DefaultHttpClient();
		String body;
		try {
			HttpResponse resp = client.execute(new HttpGet(url + "?" + query));
			body = EntityUtils.toString(resp.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
		Map<String, String> map = new HashMap<String, String>();
		for (QParameter p : QHttpUtil.getQueryParameters(body.trim())) {
			map.put(p.getName(), QHttpUtil.formParamDecode(p.getValue()));
		}
		return map;
	}
}
