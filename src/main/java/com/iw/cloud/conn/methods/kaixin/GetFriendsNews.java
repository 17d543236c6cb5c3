/*
 * Fetches the news feed and stores the response's news array under the context key news. Besides
 * the uid and verify from VerifiedMethod, n is required and is passed together with 30, while
 * since, start and type are sent only as optional context values.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;

public final class GetFriendsNews extends VerifiedMethod {
	private static final IMethod instance = new GetFriendsNews();

	public static IMethod build() {
		return instance;
	}

	private GetFriendsNews() {
		super(URIs.friendnews);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setRequiredParameterFromContext("n", 30);
		setOptionalParameterFromContext("since");
		setOptionalParameterFromContext("start");
		setOptionalParameterFromContext("type");
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		super.validateResponse();
		// getJSONArray throws JSONException if news is absent, so the context is left without it.
		addContext("news", responseJSON.getJSONArray("news"));
	}
}
