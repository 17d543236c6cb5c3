/*
 * Contract for one remote step run with a call context and a default context; execute performs the
 * step, and next and hasMore let steps chain.
 */
package com.iw.cloud.conn.methods;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.robots.ExecutionContext;

import org.json.JSONException;

public interface IMethod {

	void prepareRequest() throws InvalidRequestException;

	/**
	 * Sends the request and checks the response; in HttpMethod the call context must be set first.
	 */
	void execute() throws InvalidRequestException,
						  AuthenticationFailedException,
						  InvalidResponseException,
						  NetworkConnectionException,
						  RemoteExecutionException;

	void validateResponse() throws InvalidResponseException,
								   AuthenticationFailedException,
								   RemoteExecutionException,
								   JSONException;

	void setContext(ExecutionContext context);

	void setDefaultContext(ExecutionContext context);

	/**
	 * HttpMethod returns null here and false from hasMore, so a chain ends after one HttpMethod
	 * step.
	 */
	IMethod next();

	boolean hasMore();

}
