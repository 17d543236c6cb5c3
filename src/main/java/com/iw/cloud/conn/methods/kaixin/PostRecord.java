/*
 * Posts a record using reccont and privacy from the context, after the uid and verify added by
 * VerifiedMethod. Success is judged only by the base class's return-code check.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.methods.IMethod;

public final class PostRecord extends VerifiedMethod {

	private static final IMethod instance = new PostRecord();

	public static IMethod build() {
		return instance;
	}

	private PostRecord() {
		super(URIs.postrecord);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setRequiredParameterFromContext("reccont");
		setRequiredParameterFromContext("privacy");
	}
}
