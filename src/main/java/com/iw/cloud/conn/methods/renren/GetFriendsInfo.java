/*
 * Turns the ids gathered in context into friend profiles, in batches of at most IDS_PER_REQUEST.
 * prepareParameters joins the first batch of ids into a comma list for "uids". validateResponse
 * appends the returned profiles to "friends" and replaces "ids" with what remains after that
 * batch. hasMore is true while ids remain, and next returns this instance, so repeated runs drain
 * the list.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetFriendsInfo extends SignedMethod {
    /**
     * Used both to cut the request and to drop the same count from "ids" afterwards; if the two
     * differed, ids would be skipped or requested twice.
     */
    public static final int IDS_PER_REQUEST = 180;
    
    private static final IMethod instance = new GetFriendsInfo();
    public static IMethod build() { return instance; }
    private GetFriendsInfo() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
	    setParameter("method", URIs.getfriendsinfo);
        
	    JSONArray ids = (JSONArray)getContext("ids");
	    StringBuilder buf = new StringBuilder();
	    // at most IDS_PER_REQUEST ids per request
	    for(int i = 0, blen = 0; i < ids.length() && blen<IDS_PER_REQUEST; i++, blen++){
	        // An id that cannot be read ends the list early rather than failing the request.
	        try{ buf.append(ids.get(i)).append(","); } catch(JSONException ex) { ex.printStackTrace(); break; }
	    }
        
	    // Removes the comma after the last id; with no ids nothing was appended and nothing is
	    // removed.
	    if(buf.length() > 0)
	        buf.deleteCharAt(buf.length()-1);
        
	    setParameter("uids", buf.toString());
	    setParameter("fields", "uid,name,sex,tinyurl,headurl,mainurl,birthday,university_history");
    }
    
    @Override
    public void validateResponse() throws InvalidResponseException, JSONException {
	    JSONArray arr = new JSONArray(responseBody);
        
	    JSONArray friends = null;
	    try{
	        friends = (JSONArray) getContext("friends");
            
	        System.out.println("get "+friends.length());
	        
            for(int i = 0; i < arr.length(); i++) {
                friends.put(arr.get(i));
            }
	    } catch(InvalidRequestException ex) {
            friends = arr;
        }
        
        // Stored on every run, so the first response's array becomes the shared list that later
        // batches extend.
        addContext("friends", friends);
        // the ids asked for are done, so hasMore turns false after the last ones
        try {
            JSONArray ids = (JSONArray) getContext("ids");
            JSONArray rest = new JSONArray();
            // Example with 400 ids: the first run keeps ids 180 to 399 (220 left), the second
            // keeps 40, the third keeps none, and hasMore then turns false.
            for (int i = IDS_PER_REQUEST; i < ids.length(); i++) {
                rest.put(ids.get(i));
            }
            addContext("ids", rest);
        } catch (InvalidRequestException ex) { }
    }

    @Override
    public boolean hasMore() {
	    boolean ret = false;
	    try {
		    JSONArray ids = (JSONArray)getContext("ids");
		    ret = ids.length() > 0;
	    }catch(InvalidRequestException ex){}
        
	    return ret;
    }
    
    @Override
    public IMethod next() {
        return this;
    }
}
