/*
 * Base for form POST calls: the HttpPost is created once in the constructor, and each
 * fillInParameters sets a new UTF-8 URL-encoded form body from the sorted parameters.
 */
package com.iw.cloud.conn.methods;

import com.iw.cloud.conn.exceptions.InvalidRequestException;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public abstract class HttpPostMethod extends HttpMethod {

	protected HttpPostMethod(String uri) {
		this.request = new HttpPost(uri);
	}

	@Override
	protected void fillInParameters() throws InvalidRequestException {
		HttpPost post = (HttpPost) this.request;
		try {
			HttpEntity entity = new UrlEncodedFormEntity(getParameterList(),
					"UTF-8");
			post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			throw new InvalidRequestException("encoding error", e);
		}
	}
}
