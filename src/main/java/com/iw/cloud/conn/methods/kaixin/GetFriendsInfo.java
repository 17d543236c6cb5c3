/*
 * Looks up details for the ids in the context key uids, a comma-separated list like the one
 * GetFriendsIds builds, and stores the response's friends array under the context key friends. The
 * uid and verify values are added first by VerifiedMethod.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;

public final class GetFriendsInfo extends VerifiedMethod {

	private static final IMethod instance = new GetFriendsInfo();

	public static IMethod build() {
		return instance;
	}

	private GetFriendsInfo() {
		super(URIs.friendinfo);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setRequiredParameterFromContext("uids");
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		super.validateResponse();
		addContext("friends", responseJSON.getJSONArray("friends"));
	}

}
