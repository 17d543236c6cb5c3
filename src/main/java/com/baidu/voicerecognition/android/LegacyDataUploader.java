/*
 * Replaces only the transport step of HttpDataUploader. It sends the same body with the same
 * content type and the same 10 s connect and 20 s socket timeouts, but through a new Apache
 * DefaultHttpClient on each call. URL building, answer parsing and status reporting stay in the
 * parent.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

/**
 * The uploader for Android versions before 2.0, whose HttpURLConnection is not reliable: the
 * same exchange as HttpDataUploader, sent with the Apache HTTP client.
 */
class LegacyDataUploader extends HttpDataUploader {

    LegacyDataUploader(Context context, VoiceRecognitionConfig config) {
        super(context, config);
    }

    @Override
    protected byte[] post(String url, byte[] body) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
        try {
            HttpPost post = new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType("audio/basic");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // As in the parent, a non-200 status returns null, which the caller reports as an
            // unknown server error.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            return readAll(response.getEntity().getContent());
        } finally {
            // Each client serves a single request, so shutting down its manager releases the
            // connection on every path.
            client.getConnectionManager().shutdown();
        }
    }
}
