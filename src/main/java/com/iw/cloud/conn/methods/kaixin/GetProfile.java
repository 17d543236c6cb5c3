/*
 * Reads the user's own profile through the friend-info endpoint with a single id: the context
 * value uid, which Login stores, is sent as uids. The first object of the returned friends array
 * is stored under profile.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;

public final class GetProfile extends VerifiedMethod {

	private static final IMethod instance = new GetProfile();

	public static IMethod build() {
		return instance;
	}

	private GetProfile() {
		super(URIs.friendinfo);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setParameter("uids", getContext("uid"));
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		super.validateResponse();
		// An empty friends array makes getJSONObject(0) throw JSONException.
		addContext("profile", responseJSON.getJSONArray("friends")
				.getJSONObject(0));
	}
}
