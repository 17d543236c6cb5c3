/*
 * Base for calls that need a logged-in session: it sends uid and verify from the context, then in
 * checkErrors keeps the parsed response and rejects any ret other than 1. Subclasses call
 * super.prepareParameters before adding their own keys and read responseJSON in validateResponse.
 * Because each subclass is a single shared instance, responseJSON holds the latest response for
 * every caller.
 */
package com.iw.cloud.conn.methods.kaixin;

import cn.garrilix.lib.Pwog;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpPostMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * it's also a http post, but we will check uid/verify, and 
 * check return code in response body
 *
 */
public abstract class VerifiedMethod extends HttpPostMethod {

	private static final String TAG = "VerifiedMethod";

	/**
	 * Set only in checkErrors and null until a call first reaches it.
	 */
	protected JSONObject responseJSON;

	protected VerifiedMethod(String uri) {
		super(URIs.host + uri);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		setRequiredParameterFromContext("uid");
		setRequiredParameterFromContext("verify");
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
	}

	@Override
	protected void checkErrors() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		responseJSON = respObj;
		int ret = responseJSON.getInt("ret");

		if (ret != 1) {
			throw new RemoteExecutionException("kaixin ret code: " + ret);
		}
		
		Pwog.w(TAG, "method " + getClass().getSimpleName() + " succeed");
	};
}
