/*
 * Sets the user's status to the "status" context value through the signed REST call. A missing
 * status raises InvalidRequestException, and the reply body gets no check beyond the inherited
 * error-code handling.
 */
package com.iw.cloud.conn.methods.renren;

import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONException;

public final class UpdateStatus extends SignedMethod {
    private static final IMethod instance = new UpdateStatus();
    public static IMethod build() { return instance; }
    private UpdateStatus() { }
    
    @Override
    protected void prepareParameters() throws InvalidRequestException {
	    super.prepareParameters();
	    setParameter("method", URIs.updatestatus);
	    setRequiredParameterFromContext("status");
    }

    @Override
    public void validateResponse() throws JSONException, RemoteExecutionException {
    }

}
