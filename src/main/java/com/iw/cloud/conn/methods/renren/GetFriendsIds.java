/*
 * Collects friend ids page by page into the "ids" context array, which GetFriendsInfo later reads.
 * Each response is appended to that array. "page" is advanced after a non-empty page and removed
 * after an empty one, and hasMore is true while a positive page is stored. next returns this
 * instance, so the caller repeats it until the list runs out.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetFriendsIds extends SignedMethod {
    private static final IMethod instance = new GetFriendsIds();
    public static IMethod build() { return instance; }
    private GetFriendsIds() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
	    setParameter("method", URIs.getfriends);
	    setRequiredParameterFromContext("page", 1);
    }
    
    @Override
    public void validateResponse() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
	
	    // Defaults to 1 when no page is stored, so a first non-empty response stores 2.
	    int currentPage = 1;
	    try {
		    currentPage = (Integer) getContext("page");
	    }catch(InvalidRequestException ex) { }
        
	    JSONArray ids;
	    try{
	        // The array is created and registered before the response is parsed, so "ids" exists
	        // even when the first page returns nothing.
	        ids = (JSONArray) getContext("ids");
	    }catch (InvalidRequestException ex) {
	        ids = new JSONArray();
	        addContext("ids", ids);
	    }
        
	    JSONArray arr = new JSONArray(responseBody);
	    if(arr.length() > 0) {
            addContext("page", currentPage+1);
            
	        for(int i = 0; i < arr.length(); i++) {
	            ids.put(arr.get(i));
	        }
	    } else {
            removeContext("page");
	    }
    }
    
    @Override
    public boolean hasMore() {
        boolean ret = false;
        try {
            int page = (Integer) getContext("page");
            // A stored page of 0 or less counts as finished, as does a missing one.
            ret = page>0;
        }catch(InvalidRequestException ex) {}
        
        return ret;
    }

    @Override
    public IMethod next() {
        return this;
    }

}
