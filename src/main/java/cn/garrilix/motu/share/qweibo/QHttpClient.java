/*
 * Sends GET, form POST and multipart POST requests, each through a fresh DefaultHttpClient that is
 * shut down in a finally block, so no connection is reused between calls. Each method returns the
 * response body as a string on HTTP 200 and null on any other status. Any exception raised while
 * building or executing the request is rethrown wrapped in a new Exception. The multipart variant
 * splits the query string into text parts through QHttpUtil and adds one file part per given path.
 */
package cn.garrilix.motu.share.qweibo;

import cn.garrilix.lib.multipart.FilePart;
import cn.garrilix.lib.multipart.MultipartEntity;
import cn.garrilix.lib.multipart.Part;
import cn.garrilix.lib.multipart.StringPart;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QHttpClient {
	/**
	 * Milliseconds, applied as the socket read timeout (SO_TIMEOUT), not as the connect timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 8000;

	public String httpGet(String url, String queryString) throws Exception {
		String ret = null;

		if (queryString != null && !queryString.equals("")) {
			url += "?" + queryString;
		}
		HttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(url);
		method.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				new Integer(CONNECTION_TIMEOUT));

		try {
			HttpResponse resp = client.execute(method);
			// A non-200 status returns null without reading the response body.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return ret;
			}
			ret = EntityUtils.toString(resp.getEntity());

		} catch (Exception e) {
			// The original exception becomes the cause, so callers must unwrap it to see the real
			// error.
			throw new Exception(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return ret;
	}

	public String httpPost(String url, String queryString) throws Exception {
		String ret = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost method = new HttpPost(url);
		// Fresh parameters replace the request's defaults before the timeout is set on them.
		HttpParams params = new BasicHttpParams();
		method.setHeader("Content-Type", "application/x-www-form-urlencoded");
		method.setParams(params);
		method.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				new Integer(CONNECTION_TIMEOUT));

		if (queryString != null && !queryString.equals("")) {
			// The string's bytes in the platform default charset form the body, so the query must
			// already be form-encoded to match the header; with an empty query no body is sent.
			method.setEntity(new ByteArrayEntity(queryString.getBytes()));
		}
		try {
			HttpResponse resp = client.execute(method);
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				System.err.println("HttpPost Method failed: "
						+ resp.getStatusLine());
				return ret;
			}
			ret = EntityUtils.toString(resp.getEntity());
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return ret;
	}

	public String httpPostWithFile(String url, String queryString,
			List<QParameter> files) throws Exception {
		String ret = null;
		// The query string goes into the URL as well as into the text parts below.
		String httpURL = url + '?' + queryString;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(httpURL);
		try {
			// for text param
			List<QParameter> textParam = QHttpUtil
					.getQueryParameters(queryString);
			// One slot per text parameter plus one per file; a null file list counts as zero, so
			// "a=1&b=2" with one file gives 3 parts.
			int paramLen = textParam.size()
					+ (files == null ? 0 : files.size());
			Part[] parts = new Part[paramLen];
			int i = 0;
			for (QParameter p : textParam) {
				// Values are decoded here because they come from the encoded query string, and the
				// part carries them as UTF-8 text.
				parts[i++] = new StringPart(p.getName(),
						QHttpUtil.formParamDecode(p.getValue()), "UTF-8");
			}

			// for file param
			if (files != null) {
				for (QParameter p : files) {
					String path = p.getValue();
					File file = new File(path);
					// Each file parameter's value is a local path, and every file is labeled
					// image/jpeg whatever its content.
					parts[i++] = new FilePart(p.getName(), file, "image/jpeg",
							"utf-8");
				}
			}
			post.setEntity(new MultipartEntity(parts, post.getParams()));
			HttpResponse resp = client.execute(post);
			int status = resp.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				System.err.println("HttpPost Method failed: "
						+ resp.getStatusLine());
				return null;
			}
			ret = EntityUtils.toString(resp.getEntity());

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return ret;
	}
}
