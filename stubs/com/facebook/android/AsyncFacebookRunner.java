/*
 * Stand-in for the Facebook Android SDK: runs requests off the calling thread. There is no
 * Facebook to send them to: a request is accepted when the session is valid and answers an id
 * of its own; without a session it answers onFacebookError. Listeners are called on a
 * background thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicLong;

public class AsyncFacebookRunner {
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    private final Facebook mFacebook;

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /** graphPath null means an old REST call named by params' "method". */
    public void request(final String graphPath, final Bundle params, final String httpMethod,
            final RequestListener listener) {
        new Thread("facebook-request") {
            @Override
            public void run() {
                if (!mFacebook.isSessionValid()) {
                    listener.onFacebookError(new FacebookError("no valid session"));
                } else if (graphPath == null && (params == null || params.getString("method") == null)) {
                    listener.onFacebookError(new FacebookError("no method"));
                } else {
                    listener.onComplete("{\"id\":\"" + sNextId.incrementAndGet() + "\"}");
                }
            }
        }.start();
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread("facebook-logout") {
            @Override
            public void run() {
                mFacebook.endSession();
                listener.onComplete("true");
            }
        }.start();
    }
}
