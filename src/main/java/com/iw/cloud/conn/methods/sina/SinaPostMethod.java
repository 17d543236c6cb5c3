/*
 * Base for Sina form POST calls, built the same way as the GET base. The URL is the host plus the
 * endpoint path, "source" is required, credentials are added after the inherited parameter
 * filling, and checkErrors maps the response's error fields to exceptions. PostComment and
 * UpdateStatus build on it.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpPostMethod;

import org.json.JSONException;

/**
 * Base class for POST requests done with Sina Weibo.  Provides logic to sign
 * a request, as well as common error checking.
 * 
 */
public abstract class SinaPostMethod extends HttpPostMethod {
    protected SinaPostMethod(String uri) {
        super(URIs.host + uri);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        // Subclasses call this first, so a missing "source" stops preparation before any of their
        // own parameters are read.
        setRequiredParameterFromContext("source");
    }
    
    @Override
    protected void fillInParameters() throws InvalidRequestException {
    	super.fillInParameters();
    	addCredentials();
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
        	
            // For example, {"error_code":403,"error":"x"} throws
            // AuthenticationFailedException("x"), {"error_code":400} throws
            // RemoteExecutionException with an empty message, and a null respObj skips the check.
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
