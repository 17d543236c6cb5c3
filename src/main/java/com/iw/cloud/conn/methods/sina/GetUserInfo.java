/*
 * Looks up one user's profile by the "user_id" context value and stores the parsed object under
 * "profile".
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a method to retrieve information about a user.
 * 
 */
public final class GetUserInfo extends SinaGetMethod {
    private static final IMethod instance = new GetUserInfo();
    
    public static IMethod build() {
        return instance;
    }
    
    private GetUserInfo() {
        super(URIs.userinfo);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        // This value is required, not optional, so a missing "user_id" stops preparation instead
        // of sending a request without it.
        setRequiredParameterFromContext("user_id");
    }

    @Override
    public void validateResponse() throws InvalidResponseException, AuthenticationFailedException, RemoteExecutionException, JSONException {        
        // This writes to the same "profile" key that VerifyCredentials uses, so running either one
        // replaces the other's result.
        addContext("profile", new JSONObject(responseBody));
    }
}
