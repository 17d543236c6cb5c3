/*
 * Fetches the comments on one status page by page and gathers them into one shared "comments" JSON
 * array in the context. prepareParameters sends the status id, the stored page if there is one,
 * and a page size of 200. validateResponse appends each page and then advances or clears "page".
 * hasMore reads "page", and next returns the same instance so the caller can run it again for the
 * following page.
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
 * Represents a method to retrieve comments on a specific status.  This
 * method is an example of a method that may return multiple results,
 * and therefore supports paging.
 * 
 */
public final class GetComments extends SinaGetMethod {
    private static final IMethod instance = new GetComments();
    
    public static IMethod build() {
        return instance;
    }
    
    private GetComments() {
        super(URIs.getcomments);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setRequiredParameterFromContext("id");
        setOptionalParameterFromContext("page");
        setParameter("count", 200);
    }

    @Override
    public void validateResponse() throws InvalidResponseException, AuthenticationFailedException, RemoteExecutionException, JSONException {        
        // With no "page" in the context this is the first request, which is sent without a page
        // parameter, so it counts as page 1.
        int currPage = 1;
        try {
            currPage = (Integer)getContext("page");
        } catch (InvalidRequestException ex) {}
        
        JSONArray arr;
        // The array stored by earlier pages is reused so that each page appends to it; a new one
        // is created and stored only when none exists yet.
        try {
            arr = (JSONArray)getContext("comments");
        } catch (InvalidRequestException e) {
            arr = new JSONArray();
            addContext("comments", arr);
        }
        
        JSONArray comments = new JSONArray(this.responseBody);
        
        // A non-empty page means more may follow. For example, page 1 returning 200 comments sets
        // "page" to 2 and hasMore becomes true, while an empty page removes "page" and ends the
        // loop.
        if (comments.length() > 0) {
            addContext("page", currPage + 1);
            for (int i = 0; i < comments.length(); ++i) {
                arr.put(comments.get(i));
            }
        } else {
            removeContext("page");
        }
    }
    
    public boolean hasMore() {
        boolean hasMore = false;
        try {
            int page = (Integer)getContext("page");
            hasMore = (page > 0);
        } catch (InvalidRequestException ex) {}
        return hasMore;
    }
    
    public IMethod next() {
        return this;
    }
}
