/*
 * Logs in with the email and password from context, storing the returned uid as "self_id" and the
 * session key as "session_key". SignedMethod requires "session_key" from context, so this must run
 * before any signed call. It posts to the login address rather than the REST address and sends no
 * signature.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.MD5;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpPostMethod;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class Login extends HttpPostMethod {
    private static final IMethod instance = new Login();
    public static IMethod build() { return instance; }
    private Login() { super(URIs.login); }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
        setParameter("user", getContext("email"));
        // The password is sent as its MD5 hash, not in plain form; a missing password surfaces as
        // InvalidRequestException from getContext.
        setParameter("password", MD5.hash(getContext("password").toString()));
        setRequiredParameterFromContext("api_key");
        setRequiredParameterFromContext("v");
        setRequiredParameterFromContext("format");
        setRequiredParameterFromContext("call_id");
    }
    
	@Override
	public void validateResponse() throws JSONException,
        AuthenticationFailedException {
	        
		JSONObject obj = new JSONObject(responseBody);
		// uid is stored as whatever JSON type the server returns, while session_key must be a
		// string or getString throws.
		addContext("self_id", obj.get("uid"));
		addContext("session_key", obj.getString("session_key"));
	}
	
	@Override
	protected void checkErrors() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
            
        // A body with no error_code is treated as success and left to validateResponse.
        if(null==respObj||!respObj.has("error_code")) return;
        
        int code = respObj.getInt("error_code");
        switch(code) {
            // Both 1001 and 1003 count as bad credentials here, whereas SignedMethod treats only
            // 1001 that way.
            case 1001:
            case 1003:
                throw new AuthenticationFailedException(respObj.getString("error_msg"));
            default:
                throw new RemoteExecutionException(respObj.getString("error_msg"));
        }
	}
}
