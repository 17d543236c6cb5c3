/*
 * Gives Facebook SDK request listeners a default for each failure callback: each one logs the
 * exception's message as an error under one tag and does nothing more, so a subclass needs to
 * implement only the answer callbacks.
 */
package cn.garrilix.motu.share.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Request listener whose failures are only logged; subclasses handle the answer and override the
 * failures they care about.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String TAG = "Facebook";

    @Override
    public void onFacebookError(FacebookError e) {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // string.
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    @Override
    public void onIOException(IOException e) {
        Log.e(TAG, String.valueOf(e.getMessage()));
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        Log.e(TAG, String.valueOf(e.getMessage()));
    }
}
