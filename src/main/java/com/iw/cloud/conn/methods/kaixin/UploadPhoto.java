/*
 * Uploads a picture as a multipart POST, taking uid, verify and picstream from the context, plus
 * title and albumid when present. It does not extend VerifiedMethod, so it adds uid and verify
 * itself and does its own return-code check in checkErrors. Nothing from the response is stored in
 * the context.
 */
package com.iw.cloud.conn.methods.kaixin;

import cn.garrilix.lib.Pwog;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpMultipartPostMethod;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadPhoto extends HttpMultipartPostMethod {

	private static final String TAG = "UploadPhoto";
	private static final IMethod instance = new UploadPhoto();

	public static IMethod build() {
		return instance;
	}

	private UploadPhoto() {
		super(URIs.host + URIs.uploadphoto);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
	    setRequiredParameterFromContext("uid");
	    setRequiredParameterFromContext("verify");
		setRequiredParameterFromContext("picstream");
		setOptionalParameterFromContext("title");
		setOptionalParameterFromContext("albumid");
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
		// Any ret other than 1 raises RemoteExecutionException carrying the code. A body that is
		// not JSON or lacks ret throws JSONException.
		final JSONObject respObj = new JSONObject(responseBody);
		final int ret = respObj.getInt("ret");
		
		if (ret != 1) {
			throw new RemoteExecutionException("kaixin ret code: " + ret);
		}
		
		Pwog.w(TAG, "method " + getClass().getSimpleName() + " succeed");

	}
}
