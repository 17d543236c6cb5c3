/*
 * Requests one page of feed entries of types 10, 20 and 30, fifty per page, and stores the parsed
 * array under "feeds" in context, replacing any earlier value. The page number comes from context,
 * and this class sets no next page itself.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetFeeds extends SignedMethod {
    private static final IMethod instance = new GetFeeds();
    public static IMethod build() { return instance; }
    private GetFeeds() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
	    setParameter("type", "10,20,30");
	    setRequiredParameterFromContext("page", 1);
	    setParameter("count", 50);
	    setParameter("method", URIs.getfeeds);
    }

    @Override
    public void validateResponse() throws JSONException {
	    addContext("feeds", new JSONArray(responseBody));
    }
}
