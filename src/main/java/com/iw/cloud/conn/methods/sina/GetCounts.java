/*
 * Requests comment and retweet counts for the statuses named by the context's "ids" value and
 * stores the parsed response array under "counts". The Sina base class first makes "source"
 * required.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Represents a method to retrieve comment and retweet counts on a list
 * of statuses.
 * 
 */
public final class GetCounts extends SinaGetMethod {
    private static final IMethod instance = new GetCounts();
    
    public static IMethod build() {
        return instance;
    }
    
    private GetCounts() {
        super(URIs.getcounts);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setRequiredParameterFromContext("ids");
    }

    @Override
    public void validateResponse() throws InvalidResponseException, AuthenticationFailedException, RemoteExecutionException, JSONException {        
        // Each call replaces any earlier "counts" value, and a body that is not a JSON array
        // raises JSONException here.
        addContext("counts", new JSONArray(this.responseBody));
    }
}
