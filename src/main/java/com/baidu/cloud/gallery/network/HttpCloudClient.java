package com.baidu.cloud.gallery.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HttpUriRequest with a fresh DefaultHttpClient. The request may be aborted from another
 * thread with request.abort(), which makes excuteHttpRequest throw an IOException.
 */
public class HttpCloudClient {

    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Returns the body of a 200 answer, or null for any other status.
     */
    public byte[] excuteHttpRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            org.apache.http.HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                EntityUtils.consume(entity);
                return null;
            }
            return entity == null ? null : EntityUtils.toByteArray(entity);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
