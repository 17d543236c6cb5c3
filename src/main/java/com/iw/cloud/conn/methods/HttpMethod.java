/*
 * Base class for one HTTP call run against an execution context. execute requires setContext first
 * and then calls prepareRequest. prepareRequest clears the parameter map, lets the subclass fill
 * it from the context in prepareParameters, and has fillInParameters turn it into the request. The
 * request is then sent through HttpMethodExecutor, the body is parsed into respObj or respArr, and
 * checkErrors and validateResponse inspect the result. Context lookups try the call context first
 * and then the default context.
 */
package com.iw.cloud.conn.methods;

import cn.garrilix.lib.Pwog;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.robots.ExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpMethod implements IMethod {
	private static final String TAG = "HttpMethod";

	private HttpResponse response;

	private ExecutionContext context;
	private ExecutionContext defaultContext;

	protected HttpUriRequest request;
	/**
	 * The TreeMap keeps parameters sorted by name, so encoded requests list them alphabetically.
	 */
	protected SortedMap<String, Object> parameters = new TreeMap<String, Object>();
	protected String responseBody;
	/**
	 * After a successful parse, exactly one of respObj and respArr is non-null.
	 */
	protected JSONObject respObj;
	protected JSONArray respArr;

	protected HttpMethod() {
	}

	/**
	 * Single-step method: there is never a follow-up method, and hasMore matches this.
	 */
	@Override
	public IMethod next() {
		return null;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void execute() throws InvalidRequestException,
			AuthenticationFailedException, InvalidResponseException,
			NetworkConnectionException, RemoteExecutionException {
		// The call context must be set before execute; without it nothing is prepared or sent.
		if (this.context == null)
			throw new InvalidRequestException("no context provided");

		this.prepareRequest();

		Pwog.w(TAG, request.getURI().toString());
		Pwog.w(TAG, request.getAllHeaders().toString());
		Pwog.w(TAG, request.getParams().toString());

		// Sends the request built by prepareRequest on the shared client; network failures arrive
		// as NetworkConnectionException.
		this.response = HttpMethodExecutor.execute(request);

		// response string fetched and parsed
		try {
			this.responseBody = EntityUtils.toString(response.getEntity());
			Pwog.w(TAG, this.responseBody);
			// Tries to parse the body as a JSON object first and falls back to an array; if both
			// fail, the message combines both parser errors.
			try {
				respObj = new JSONObject(responseBody);
				respArr = null;
			} catch (JSONException e1) {
				respObj = null;
				try {
					respArr = new JSONArray(responseBody);
				} catch (JSONException e2) {
					throw new InvalidResponseException("invalid json format: "
							+ e1.getMessage() + " >> " + e2.getMessage());
				}
			}
		} catch (InvalidResponseException e) {
			// Rethrown unchanged so the general catch below does not relabel a bad-JSON failure as
			// NetworkConnectionException.
			throw e;
		} catch (Exception e) {
			// Any other failure here, such as reading the entity, counts as a network error.
			throw new NetworkConnectionException("get response string error", e);
		}

		// validate the failure of execution
		try {
			// A JSONException from either check becomes InvalidResponseException.
			this.checkErrors();
			this.validateResponse();
		} catch (JSONException e) {
			throw new InvalidResponseException("incorrect json response", e);
		}
	}

	/**
	 * checks error that pre-recognized via the response
	 * 
	 * @throws InvalidResponseException
	 * @throws AuthenticationFailedException
	 * @throws RemoteExecutionException
	 * @throws JSONException
	 */
	protected abstract void checkErrors() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException;

	@Override
	public void prepareRequest() throws InvalidRequestException {
		// Parameters must be collected first because fillInParameters encodes the map. The methods
		// are singletons: the last call's parameters (its sig) are dropped first.
		this.parameters.clear();
		this.prepareParameters();
		this.fillInParameters();
	}

	@Override
	public void setContext(ExecutionContext context) {
		this.context = context;
	}

	@Override
	public void setDefaultContext(ExecutionContext context) {
		this.defaultContext = context;
	}

	/**
	 * Fails the request with InvalidRequestException when key is in neither context.
	 */
	protected void setRequiredParameterFromContext(String key)
			throws InvalidRequestException {
		if (!hasContext(key))
			throw new InvalidRequestException("missing " + key);
		parameters.put(key, getContext(key));
	}

	/**
	 * Never fails for a missing key: it takes the context value if present and otherwise uses def.
	 */
	protected void setRequiredParameterFromContext(String key, Object def)
			throws InvalidRequestException {
		if (hasContext(key))
			parameters.put(key, getContext(key));
		else
			parameters.put(key, def);
	}

	/**
	 * A missing key is sent as an empty string, and a present value is stored as its toString.
	 */
	protected void setOptionalParameterFromContext(String key)
			throws InvalidRequestException {
		String value = "";
		if (hasContext(key))
			value = getContext(key).toString();
		parameters.put(key, value);
	}

	/**
	 * Rejects null values, since getParameterList calls toString on each value.
	 */
	protected void setParameter(String key, Object value)
			throws InvalidRequestException {
		if (value == null)
			throw new InvalidRequestException("null parameter value");
		parameters.put(key, value);
	}

	/**
	 * Adds an HTTP Basic Authorization header built from the email and password in the context.
	 * The request must already exist, which for HttpGetMethod subclasses is only after
	 * fillInParameters.
	 */
	protected void addCredentials() throws InvalidRequestException {
		if (!hasContext("email") || !hasContext("password"))
			throw new InvalidRequestException("missing email or password");

		final String email = getContext("email").toString();
		final String password = getContext("password").toString();

		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
				email, password);
		BasicScheme scheme = new BasicScheme();
		try {
			Header authorizationHeader = scheme
					.authenticate(credentials, request);
			request.addHeader(authorizationHeader);
		} catch (AuthenticationException e) {
			throw new InvalidRequestException("auth error", e);
		}
	}

	protected abstract void prepareParameters()
			throws InvalidRequestException;

	protected abstract void fillInParameters()
			throws InvalidRequestException;

	/**
	 * Converts each parameter to a name/value pair using its toString, in sorted key order.
	 */
	protected List<NameValuePair> getParameterList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for (String key : parameters.keySet())
			params.add(new BasicNameValuePair(key, parameters.get(key)
					.toString()));

		return params;
	}

	protected void addContext(String key, Object value) {
		context.put(key, value);
	}
	
	protected Object removeContext(String key) {
		return context.remove(key);
	}

	/**
	 * True if either the call context or the default context has key.
	 */
	protected boolean hasContext(String key) {
		return context.has(key) || defaultContext.has(key);
	}

	/**
	 * A null from the call context falls back to the default context; a null from both becomes
	 * InvalidRequestException.
	 */
	protected Object getContext(String key) throws InvalidRequestException {
		Object obj = context.get(key);
		if (obj == null)
			obj = defaultContext.get(key);
		if (obj == null)
			throw new InvalidRequestException("missing parameter " + key);
		return obj;
	}

}
