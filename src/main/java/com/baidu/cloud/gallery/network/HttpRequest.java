package com.baidu.cloud.gallery.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One call to the server. Subclasses give the url, the method (postOrGet: 0 = POST with a form
 * body, 1 = GET with a query string), the parameters and the response type. execute() runs the
 * call on a worker thread and hands the response to the listener on the main thread; on a network
 * failure the response carries error 1000.
 */
public abstract class HttpRequest {

    public interface OnResponseListener {
        void onGetResponse(HttpResponse resp);
    }

    /**
     * Asks for the parsed answer to be kept as offline data; append adds it to what is kept.
     */
    public class OfflineCacheConfig {
        private boolean append;

        public OfflineCacheConfig(boolean append) {
            this.append = append;
        }

        public boolean isAppand() {
            return append;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private volatile boolean mCanceled;
    private volatile HttpUriRequest mHttpRequest;
    private OfflineCacheConfig mConfig;

    protected abstract String getUrl();

    protected abstract HttpResponse getResponse(byte[] rst, Object tag);

    protected abstract int postOrGet();

    /**
     * Adds the request's parameters. No parameter is common to every request.
     */
    protected void fillParams(List<NameValuePair> params) {
    }

    /**
     * Called on the worker thread after a successful answer when a config was set.
     */
    protected void writeOfflineCache(HttpResponse resp, OfflineCacheConfig config) {
    }

    public void setConfig(OfflineCacheConfig config) {
        mConfig = config;
    }

    public void execute(final OnResponseListener listener) {
        mCanceled = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] rst = syncExecute();
                if (mCanceled) {
                    return;
                }
                final HttpResponse resp = getResponse(rst, null);
                if (resp != null && resp.error == 0 && mConfig != null) {
                    writeOfflineCache(resp, mConfig);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCanceled && listener != null) {
                            listener.onGetResponse(resp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the call on the calling thread and returns the raw body, or null on failure.
     */
    public byte[] syncExecute() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        fillParams(params);
        try {
            HttpUriRequest request;
            if (postOrGet() == 0) {
                HttpPost post = new HttpPost(getUrl());
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                request = post;
            } else {
                String url = getUrl();
                if (!params.isEmpty()) {
                    url += "?" + URLEncodedUtils.format(params, "UTF-8");
                }
                request = new HttpGet(url);
            }
            mHttpRequest = request;
            if (mCanceled) {
                return null;
            }
            return new HttpCloudClient().excuteHttpRequest(request);
        } catch (Exception e) {
            // IOException, an aborted call, or a url that can't be requested
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Aborts the call; the listener is not called afterwards.
     */
    public void cancel() {
        mCanceled = true;
        HttpUriRequest request = mHttpRequest;
        if (request != null) {
            request.abort();
        }
    }
}
