/*
 * Base for REST calls that post to the common API address with session parameters and an MD5
 * signature. Subclasses call super.prepareParameters first to add api_key, v, format, call_id and
 * session_key from context, then set their own parameters. fillInParameters adds "sig" before
 * handing on, and checkErrors maps error codes to exceptions.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.MD5;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpPostMethod;

import org.json.JSONException;

public abstract class SignedMethod extends HttpPostMethod {
    protected SignedMethod() { super(URIs.uri); }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
        setRequiredParameterFromContext("api_key");
        setRequiredParameterFromContext("v");
        setRequiredParameterFromContext("format");
        setRequiredParameterFromContext("call_id");
        setRequiredParameterFromContext("session_key");
    }
    
	@Override
	protected void fillInParameters() throws InvalidRequestException {
	    // sig is computed from the parameters present when this runs and is set before the
	    // superclass's fillInParameters is called.
	    setParameter("sig", sign());
	    super.fillInParameters();
	}
	
	protected String sign() {
	    StringBuilder buf = new StringBuilder();
	    // Joins key=value pairs with no separator between pairs, in the map's iteration order,
	    // then appends the secret key and hashes; for example, a=1 and b=2 give "a=1b=2" followed
	    // by the key.
	    for(String key : parameters.keySet()){
	        buf.append(key).append('=').append(parameters.get(key));
	    }
	        
	    buf.append(URIs.secret_key);
	    return MD5.hash(buf.toString());
	}
	
	@Override
	protected void checkErrors() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
            
        // No body or no error_code means success; 1001 raises AuthenticationFailedException and
        // every other code raises RemoteExecutionException with the server's message.
        if(null==respObj||!respObj.has("error_code")) return;
        
        int code = respObj.getInt("error_code");
        switch(code) {
            case 1001:
                throw new AuthenticationFailedException(respObj.getString("error_msg"));
            default:
                throw new RemoteExecutionException(respObj.getString("error_msg"));
        }
	}
}
