/*
 * Sends requests through one static DefaultHttpClient shared by all methods and turns any failure
 * into NetworkConnectionException.
 */
package com.iw.cloud.conn.methods;

import com.iw.cloud.conn.exceptions.NetworkConnectionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpMethodExecutor {
	
	private static HttpClient client = new DefaultHttpClient();
	
	private HttpMethodExecutor() {
		
	}
	
	public static HttpResponse execute(HttpUriRequest method) throws NetworkConnectionException {
		HttpResponse response;
		try {
			if (client != null) {
				// Turns off Expect: 100-continue so the request body goes out without waiting for
				// the server's interim reply.
				method.getParams().setBooleanParameter("http.protocol.expect-continue", false);
				response = client.execute(method);
			} else {
				response = null;
			}
		} catch (Exception e) {
			throw new NetworkConnectionException("network error", e);
		}
		return response;
	}
}
