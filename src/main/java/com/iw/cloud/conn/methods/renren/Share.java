/*
 * Publishes a link share. The method and a fixed type of 6 are sent together with "share_data", a
 * JSON object built from the context's "url" and "desc" with empty pic, title and summary fields.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class Share extends SignedMethod {
    private static final IMethod instance = new Share();
    public static IMethod build() { return instance; }
    private Share() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
	    setParameter("method", URIs.share);
	    setParameter("type", 6);
        
	    JSONObject param = new JSONObject();
	    try {
	        // A missing url or desc throws InvalidRequestException from getContext directly; only
	        // JSON building errors are wrapped by the catch below.
	        param.put("link", getContext("url"));
	        param.put("comment", getContext("desc"));
	        param.put("pic", "");
	        param.put("title", "");
	        param.put("summary", "");
	    }catch(JSONException ex) {
	        throw new InvalidRequestException("construct json param error", ex);
	    }
        
	    setParameter("share_data", param);
    }

    /**
     * The body is not examined; error codes are handled by the inherited checkErrors.
     */
    @Override
    public void validateResponse() throws JSONException, RemoteExecutionException {
    }

}
