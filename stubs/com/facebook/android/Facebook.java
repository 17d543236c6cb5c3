/*
 * Stand-in for the Facebook Android SDK: the session. There is no Facebook to sign in to, so
 * authorize() accepts the app's request and opens a session with a token of its own making,
 * answering the listener on the main thread. The token can be read and set for storing a
 * session between runs.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
    /** A session lasts an hour, as far as this stand-in is concerned. */
    private static final long SESSION_MILLIS = 60 * 60 * 1000L;

    private String mAccessToken;
    private long mAccessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** An empty app id is refused through onError, as a dialog would. */
    public void authorize(Context context, String appId, String[] permissions, final DialogListener listener) {
        final boolean ok = appId != null && appId.length() > 0;
        if (ok) {
            mAccessToken = UUID.randomUUID().toString();
            mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
        }
        final Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(values);
                } else {
                    listener.onError(new DialogError("no app id"));
                }
            }
        });
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    void endSession() {
        mAccessToken = null;
        mAccessExpires = 0;
    }
}
