/*
 * Posts the context's "message" as a comment on one feed item. The feed type's tens digit picks
 * the API method and the id parameters the same way GetComments does. validateResponse treats any
 * reply whose "result" is not 1 as a failure.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class PostComment extends SignedMethod {
    private static final IMethod instance = new PostComment();
    public static IMethod build() { return instance; }
    private PostComment() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
        
	    // type, uid, id and message must all be in context; a missing one raises
	    // InvalidRequestException before any method is chosen.
	    int type = (Integer)getContext("type");
	    Object uid = getContext("uid");
	    Object id = getContext("id");
	    Object message = getContext("message");
	    setParameter("content", message);
        
	    // the tens digit of the feed type selects status / blog / photo / share
	    switch((type/10)) {
	        case 1:
                setParameter("method", URIs.commentStatus);
                setParameter("status_id", id);
                setParameter("owner_id", uid);
                break;
            case 2:
                setParameter("method", URIs.commentBlog);
                setParameter("uid", uid);
                setParameter("id", id);
                break;
            case 3:
                // Only 33 uses "aid"; other 3x types, such as 31, send "pid".
                if(type==33) {
                    setParameter("aid", id);
                }else {
                    setParameter("pid", id);
                }
                setParameter("method", URIs.commentPhoto);
                setParameter("uid", uid);
                break;
            // Tens digit 5 (types 50 to 59) is rejected explicitly; any other digit outside 1 to 3
            // falls to the default.
            case 5:
                throw new InvalidRequestException("not implemented");
            default:
                throw new InvalidRequestException("invalid feed type: " + type);
        }
    }

    @Override
    public void validateResponse() throws InvalidResponseException,
        AuthenticationFailedException, RemoteExecutionException, JSONException{
        
	    JSONObject ret = new JSONObject(responseBody);
	    // A missing "result" key throws JSONException from getInt rather than
	    // InvalidResponseException.
	    if(1!=ret.getInt("result")) throw new InvalidResponseException("post comment failed");
    }
}
