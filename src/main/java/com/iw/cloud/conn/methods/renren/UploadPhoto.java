/*
 * Uploads a photo with a caption as a multipart post to the common API address, signing the
 * request itself since it does not extend SignedMethod. It sets the same session parameters plus
 * "caption" and "upload" from context and signs every non-file parameter. It reports failure when
 * the reply has an error code or a negative "aid".
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.MD5;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.HttpMultipartPostMethod;
import com.iw.cloud.conn.methods.IMethod;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadPhoto extends HttpMultipartPostMethod {
    private static final IMethod instance = new UploadPhoto();
    public static IMethod build() { return instance; }
    private UploadPhoto() { super(URIs.uri); }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    setRequiredParameterFromContext("api_key");
	    setRequiredParameterFromContext("v");
	    setRequiredParameterFromContext("format");
	    setRequiredParameterFromContext("call_id");
	    setRequiredParameterFromContext("session_key");
	    setRequiredParameterFromContext("caption");
	    // "upload" is taken from context as it is; if it is a File, sign skips it.
	    setRequiredParameterFromContext("upload");
        
	    setParameter("method", URIs.uploadphoto);
    }

    @Override
    public void validateResponse() throws RemoteExecutionException, JSONException{
	    JSONObject ret = new JSONObject(responseBody);
	    // A reply without "aid" throws JSONException from getInt.
	    int aid = ret.getInt("aid");
	    if(aid<0) throw new RemoteExecutionException("upload photo failed");
    }
    
    @Override
	protected void fillInParameters() throws InvalidRequestException {
	    // Same order as SignedMethod: sig is set before the multipart superclass fills in
	    // parameters.
	    setParameter("sig", sign());
	    super.fillInParameters();
	}
    
    protected String sign() {
	    StringBuilder buf = new StringBuilder();
	    Object value;
        
	    // file parts are not part of the signature
	    for(String key : parameters.keySet()){
	        value = parameters.get(key);
	        // Only File values are skipped; every other value, caption included, is signed as
	        // key=value.
	        if(value instanceof File) continue;
	        buf.append(key).append('=').append(value);
	    }
        
	    buf.append(URIs.secret_key);
	    return MD5.hash(buf.toString());
	}
    
    @Override
	protected void checkErrors() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException {
        
	    // Unlike the other methods, no code is treated as an authentication failure; any
	    // error_code raises RemoteExecutionException.
	    if(null==respObj||!respObj.has("error_code")) return;
        
	    throw new RemoteExecutionException(respObj.getString("error_msg"));
    }
}
