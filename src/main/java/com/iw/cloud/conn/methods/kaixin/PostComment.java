/*
 * Posts a comment, sending id, type, content and ouid from the context after the uid and verify
 * added by VerifiedMethod. No response data is kept beyond the base return-code check.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.methods.IMethod;

public final class PostComment extends VerifiedMethod {

	private static final IMethod instance = new PostComment();

	public static IMethod build() {
		return instance;
	}

	private PostComment() {
		super(URIs.postcomment);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setRequiredParameterFromContext("id");
		setRequiredParameterFromContext("type");
		setRequiredParameterFromContext("content");
		setRequiredParameterFromContext("ouid");
	}
}
