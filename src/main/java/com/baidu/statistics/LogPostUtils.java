package com.baidu.statistics;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends zipped record files to the statistics server.
 */
public final class LogPostUtils {

	private LogPostUtils() {
	}

	/**
	 * POSTs the zip as the raw request body (application/zip) to url, which already carries the
	 * device's parameters, and returns the HTTP status code.
	 */
	public static int post2(String url, File zipFile) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new FileEntity(zipFile, "application/zip"));
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			return response.getStatusLine().getStatusCode();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
