/*
 * Posts comment text, taken from "comment", on the status named by "id", using the Sina POST base,
 * which also makes "source" required.
 */
package com.iw.cloud.conn.methods.sina;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a method to post a comment.
 * 
 */
public final class PostComment extends SinaPostMethod {
	private static final IMethod instance = new PostComment();

    public static IMethod build() {
        return instance;
    }

    private PostComment() {
        super(URIs.postcomment);
    }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
        super.prepareParameters();
        setRequiredParameterFromContext("id");
        setRequiredParameterFromContext("comment");
    }      

    @Override
    public void validateResponse() throws JSONException {
        // This only checks that the reply is a JSON object with a numeric "id". The value itself
        // is discarded, and a failed check comes out as JSONException.
        new JSONObject(responseBody).getLong("id");
    }
}
