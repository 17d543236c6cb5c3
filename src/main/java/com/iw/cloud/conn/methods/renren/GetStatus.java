/*
 * Reads the status list for the user given by "uid" in context and stores the message of its first
 * entry as "status". Only that first entry is used. An empty array makes getJSONObject(0) throw
 * JSONException, and an entry without a message makes getString throw too.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStatus extends SignedMethod {
    private static final IMethod instance = new GetStatus();
    public static IMethod build() { return instance; }
    private GetStatus() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        
        setParameter("method", URIs.getstatus);
        setRequiredParameterFromContext("uid");
    }
    
    @Override
    public void validateResponse() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
        
        addContext("status", new JSONArray(responseBody).getJSONObject(0).getString("message"));
    }
    
}
