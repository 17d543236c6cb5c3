/*
 * Base for GET calls: each fillInParameters builds a fresh HttpGet whose query string holds the
 * sorted parameters.
 */
package com.iw.cloud.conn.methods;

import com.iw.cloud.conn.exceptions.InvalidRequestException;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class HttpGetMethod extends HttpMethod {

	protected String url;
	
	protected HttpGetMethod(String uri) {
		url = uri;
	}

	@Override
	protected void fillInParameters() throws InvalidRequestException {
		try {
			final URI uri = new URI(url);
			// Keeps the scheme, host, port and path of url and replaces any query with the UTF-8
			// form-encoded parameters, such as a=1&b=2; the fragment is dropped.
			URI requestUri = URIUtils.createURI(
					uri.getScheme() ,
					uri.getHost() , 
					uri.getPort() , 
					uri.getPath() , 
					URLEncodedUtils.format(getParameterList(), "UTF-8"), 
					null);
			HttpGet get = new HttpGet(requestUri);
			this.request = get;
		} catch (URISyntaxException e) {
			throw new InvalidRequestException("uri parse error", e);
		}
	}

}
