package cn.garrilix.motu.share.qweibo;

/**
 * State of one QQ Weibo OAuth sign-in: the app's consumer key, the request token and then the
 * access token, the verifier from the callback, and the signed-in account. Status is 0 after a
 * successful step, 1 when the request token failed, 2 when the access token failed, and 400 when
 * the server refused the phone's clock.
 */
public class OAuthData {
	public static final int OK = 0;
	public static final int REQUEST_TOKEN_FAILED = 1;
	public static final int ACCESS_TOKEN_FAILED = 2;
	public static final int TIMESTAMP_REFUSED = 400;

	/**
	 * The user who signed in.
	 */
	public static class Account {
		private String mName;

		public Account(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	private String mCallbackUrl;
	private String mOauth_token;
	private String mOauth_token_secret;
	private String mOauth_consumer_key;
	private String mOauth_consumer_secret;
	private String mOauth_verifier;
	private int mStatus;
	private Account mAccount;

	public OAuthData(String callbackUrl) {
		mCallbackUrl = callbackUrl;
	}

	public String getCallbackUrl() {
		return mCallbackUrl;
	}

	public String getOauth_token() {
		return mOauth_token;
	}

	public void setOauth_token(String token) {
		mOauth_token = token;
	}

	public String getOauth_token_secret() {
		return mOauth_token_secret;
	}

	public void setOauth_token_secret(String secret) {
		mOauth_token_secret = secret;
	}

	public String getOauth_consumer_key() {
		return mOauth_consumer_key;
	}

	public void setOauth_consumer_key(String key) {
		mOauth_consumer_key = key;
	}

	public String getOauth_consumer_secret() {
		return mOauth_consumer_secret;
	}

	public void setOauth_consumer_secret(String secret) {
		mOauth_consumer_secret = secret;
	}

	public String getOauth_verifier() {
		return mOauth_verifier;
	}

	public void setOauth_verifier(String verifier) {
		mOauth_verifier = verifier;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public Account getAccount() {
		return mAccount;
	}

	public void setAccount(Account account) {
		mAccount = account;
	}
}
