/*
 * Fetches a friends list in cursor-driven pages and appends each page's users to a shared "users"
 * array in the context. prepareParameters sends the stored cursor when there is one, along with a
 * page size of 200. validateResponse appends the page and then stores or removes "cursor" based on
 * the response's next_cursor. hasMore checks for "cursor", and next returns the same instance for
 * the following request.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a method to retrieve information about friends.  This method
 * is an example of a method that may return multiple results, and therefore
 * supports paging.
 * 
 */
public final class GetFriends extends SinaGetMethod {
    private static final IMethod instance = new GetFriends();
    
    public static IMethod build() {
        return instance;
    }
    
    private GetFriends() {
        super(URIs.getfriends);
    }

    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setOptionalParameterFromContext("cursor");
        setParameter("count", "200");
    }

    @Override
    public void validateResponse() throws InvalidResponseException, AuthenticationFailedException, RemoteExecutionException, JSONException {        
        JSONArray arr;
        try {
            arr = (JSONArray)getContext("users");
        } catch (InvalidRequestException e) {
            arr = new JSONArray();
            addContext("users", arr);
        }
        
        // The body must be an object that holds a "users" array and an integer "next_cursor". If
        // either is missing, JSONException is raised, and by then some users may already have been
        // appended.
        JSONObject obj = new JSONObject(responseBody);
        JSONArray users = obj.getJSONArray("users");
        for (int i = 0; i < users.length(); ++i) {
            arr.put(users.getJSONObject(i));
        }
        
        int next = obj.getInt("next_cursor");
        // A next_cursor of 0 or below marks the last page. For example, 0 removes "cursor", so
        // hasMore returns false.
        if (next > 0) {
            addContext("cursor", next);
        } else {
            removeContext("cursor");
        }
    }
    
    public boolean hasMore() {
        return hasContext("cursor");
    }
    
    public IMethod next() {
        return this;
    }
}
