/*
 * Verifies the account by fetching it with only the inherited "source" parameter and stores the
 * returned object under "profile", replacing any earlier profile.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证用户帐号 / 用户密码是否正确
 *
 */
public final class VerifyCredentials extends SinaGetMethod {
	private static final IMethod instance = new VerifyCredentials();

    public static IMethod build() {
        return instance;
    }

	private VerifyCredentials() {
		super(URIs.verify_credentials);
	}

	@Override
	public void validateResponse() throws JSONException {
		addContext("profile", new JSONObject(responseBody));
	}

}
