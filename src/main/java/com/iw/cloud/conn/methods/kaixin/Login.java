/*
 * Signs in with email, password, ctype, from and login taken from the context and, on success,
 * stores uid and verify in the context. These are the two values that VerifiedMethod and
 * UploadPhoto require, so this call has to succeed before any of them. Unlike VerifiedMethod, all
 * response checks happen in validateResponse, which parses responseBody itself.
 */
package com.iw.cloud.conn.methods.kaixin;

import cn.garrilix.lib.Pwog;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpPostMethod;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class Login extends HttpPostMethod {

	private static final String TAG = "Login";
	private static final IMethod instance = new Login();

	public static IMethod build() {
		return instance;
	}

	private Login() {
		super(URIs.host + URIs.login);
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException {
		if (responseBody == null) {
			throw new InvalidResponseException("empty response");
		}

		// An AuthenticationFailedException thrown here is not a JSONException, so it passes
		// through the catch. If msg is missing, however, getString throws JSONException first and
		// the failure is reported as InvalidResponseException instead.
		try {
			JSONObject obj = new JSONObject(responseBody);
			int ret = obj.getInt("ret");

			if (ret != 1) {
				throw new AuthenticationFailedException("error: " + ret + " - "
						+ obj.getString("msg"));
			}

			long uid = obj.getLong("uid");
			String verify = obj.getString("verify");

			Pwog.w(TAG, "login success with uid = " + uid);

			addContext("uid", uid);
			addContext("verify", verify);

		} catch (JSONException e) {
			throw new InvalidResponseException("parse json error", e);
		}
	}

	@Override
	protected void checkErrors() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {

	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		setRequiredParameterFromContext("email");
		setRequiredParameterFromContext("password");
		setRequiredParameterFromContext("ctype");
		setRequiredParameterFromContext("from");
		setRequiredParameterFromContext("login");
	}
}
