/*
 * Posts a new text status from the context's "status", with optional coordinates. The reply is
 * accepted only if it parses as an object with a numeric "id".
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新当前用户帐号一条微博
 *
 */
public final class UpdateStatus extends SinaPostMethod {	
	private static final IMethod instance = new UpdateStatus();

    public static IMethod build() {
        return instance;
    }
    
	private UpdateStatus() {
		super(URIs.updatestatus);
	}
	
    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setRequiredParameterFromContext("status");
        
        // Optional params
        try {
            setRequiredParameterFromContext("lat");
            setRequiredParameterFromContext("long");
        } catch (InvalidRequestException ex) {}
    }
    
    @Override
    public void validateResponse() throws JSONException {
        new JSONObject(responseBody).getLong("id");
    }
}
