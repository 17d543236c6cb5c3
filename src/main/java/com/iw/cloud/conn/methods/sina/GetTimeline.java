/*
 * Fetches the friend timeline in one request and stores the parsed array under "timeline". It
 * passes page, count, since_id and max_id only when they are present in the context, on top of the
 * base "source".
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
 * Represents a method to retrieve a user's friend timeline.
 * 
 */
public final class GetTimeline extends SinaGetMethod {
    private static final IMethod instance = new GetTimeline();
    
    public static IMethod build() {
        return instance;
    }
    
    private GetTimeline() {
        super(URIs.gettimeline);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setOptionalParameterFromContext("page");
        setOptionalParameterFromContext("count");
        setOptionalParameterFromContext("since_id");
        setOptionalParameterFromContext("max_id");
    }

    @Override
    public void validateResponse() throws InvalidResponseException, AuthenticationFailedException, RemoteExecutionException, JSONException {        
        // Unlike the paged methods, each call overwrites "timeline" instead of appending to it, so
        // a caller that steps through pages with page or max_id must keep each result before the
        // next call.
        addContext("timeline", new JSONArray(responseBody));
    }
}
