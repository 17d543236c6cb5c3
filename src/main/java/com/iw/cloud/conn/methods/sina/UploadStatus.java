/*
 * Posts a status together with a picture as a multipart request. Because it extends the multipart
 * base rather than SinaPostMethod, it carries out the Sina steps itself: it makes "source"
 * required, adds credentials after the inherited parameter filling, and maps error_code values to
 * exceptions. The reply must be an object with a numeric "id", or JSONException is raised.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpMultipartPostMethod;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片并发布一条微博
 *
 */
public final class UploadStatus extends HttpMultipartPostMethod {	
	private static final IMethod instance = new UploadStatus();

    public static IMethod build() {
        return instance;
    }

	private UploadStatus() {
		// The full URL is built the same way the Sina bases build theirs, with the host followed
		// by the upload path.
		super(URIs.host + "/statuses/upload.json");
	}

    @Override
    protected void prepareParameters() throws InvalidRequestException {
    	// "source" is set here because this class inherits no Sina prepareParameters. "pic" is
    	// required alongside the status text.
    	setRequiredParameterFromContext("source");
        setRequiredParameterFromContext("status");
        setRequiredParameterFromContext("pic");
        
        // Optional params
        try {
            setRequiredParameterFromContext("lat");
            setRequiredParameterFromContext("long");
        } catch (InvalidRequestException ex) {}

    }
    
    @Override
    protected void fillInParameters() throws InvalidRequestException {
        super.fillInParameters();
        addCredentials();
    }
    
    @Override
    public void validateResponse() throws JSONException {
        new JSONObject(responseBody).getLong("id");
    }
    
    @Override
    protected void checkErrors() throws InvalidResponseException,
                                        AuthenticationFailedException,
                                        RemoteExecutionException,
                                        JSONException	 {
        if (respObj != null) {
        	int code = 0;
        	if (respObj.has("error_code")) {
        		code = respObj.getInt("error_code");
        	}
        	
        	String msg = "";
        	if (respObj.has("error")) {
        		msg = respObj.getString("error");
        	}
        	
            // The rule matches the Sina bases: code 0, or no error_code at all, passes; 403 means
            // an authentication failure; any other code is a remote error.
            switch (code) {
            case 0:
            	break;
            case 403:
                throw new AuthenticationFailedException(msg);
            default:
                throw new RemoteExecutionException(msg);
            }
        	
        }
    }

}
