/*
 * Fetches every page of comments for one feed item and collects them into the shared "comments"
 * context entry. prepareParameters reads type, uid and id from context and picks the API method
 * and id parameters by the type's tens digit. validateResponse appends the page just received and
 * either advances "page" or removes it. hasMore reports whether "page" is still set, and next
 * returns this same shared instance, so the caller keeps re-running it until an empty page
 * arrives.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetComments extends SignedMethod {
    private static final IMethod instance = new GetComments();
    public static IMethod build() { return instance; }
    private GetComments() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
        // getContext signals a missing key with InvalidRequestException, which propagates here
        // because type, uid and id are all required.
        int type = (Integer) getContext("type");
        Object uid = getContext("uid");
        Object id = getContext("id");
        // the tens digit of the feed type selects status / blog / photo / share
        switch((type/10)) {
           case 1:
                setParameter("method", URIs.statuscomments);
                setParameter("status_id", id);
                setParameter("owner_id", uid);
                break;
            case 2:
                setParameter("method", URIs.blogcomments);
                setParameter("uid", uid);
                setParameter("id", id);
                break;
            case 3:
                // Within the photo group only type 33 sends the id as "aid"; any other 3x type,
                // such as 30, sends it as "pid".
                if(type==33) {
                    setParameter("aid", id);
                }else {
                    setParameter("pid", id);
                }
                setParameter("method", URIs.photocomments);
                setParameter("uid", uid);
                break;
            case 5:
                throw new InvalidRequestException("not implemented");
            default:
                throw new InvalidRequestException("invalid feed type: " + type);
        }
        
	    // Fifty comments per page; paging stops only when a page comes back empty, not when it is
	    // short.
	    setParameter("count", 50);
	    setRequiredParameterFromContext("page", 1);
    }

    @Override
    public void validateResponse() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
	    JSONArray currentList = new JSONArray(responseBody);
        
	    JSONArray prevList = null;
	    try{
	        // An existing list is extended in place, so earlier pages stay in front; on the first
	        // page the key is absent and the new array is stored instead.
	        prevList = (JSONArray) getContext("comments");
            for(int i = 0; i < currentList.length(); i++) {
                prevList.put(currentList.getJSONObject(i));
            }
	    }catch(InvalidRequestException ex) {
            prevList = currentList;
	        addContext("comments", prevList);
	    }
        
	    int page = 1;
	    try{ page = (Integer) getContext("page"); } catch(InvalidRequestException ex) { }
        // Example: pages 1 and 2 return items and page 3 returns none, so "page" becomes 2, then
        // 3, then is removed and hasMore turns false.
        if(currentList.length() > 0) {
            addContext("page", page+1);
        }else {
            removeContext("page");
        }
    }
    
    @Override
    public boolean hasMore() { return hasContext("page"); }
    
    @Override
    public IMethod next() {
        return this;
    }
}
