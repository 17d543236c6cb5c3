/*
 * Requests the comments on one item and stores the response's comments array under the context key
 * comments. Besides the uid and verify added by VerifiedMethod, it requires id, fuid and type from
 * the context.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;

public final class GetComments extends VerifiedMethod {
	private static final IMethod instance = new GetComments();

	public static IMethod build() {
		return instance;
	}

	private GetComments() {
		super(URIs.getcomments);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setRequiredParameterFromContext("id");
		setRequiredParameterFromContext("fuid");
		setRequiredParameterFromContext("type");
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		super.validateResponse();
		// getJSONArray throws JSONException when the response has no comments array, so nothing is
		// stored in that case.
		addContext("comments", responseJSON.getJSONArray("comments"));
	}
}
