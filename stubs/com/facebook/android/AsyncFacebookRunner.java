/*
 * Stand-in for the Facebook Android SDK: runs requests off the calling thread. An old REST call
 * (a graph path of null, params' "method", e.g. photos.upload with its picture and caption) goes
 * to api.facebook.com/restserver.php (the server replacement), which keeps a photo for the
 * session's account or answers an error (onFacebookError); without a session it answers
 * onFacebookError. Listeners are called on a background thread.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import host.SocialSdk;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {
    static final String SERVER = "http://api.facebook.com/";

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
                    List<String> fields = new ArrayList<String>();
                    byte[] picture = null;
                    for (String k : params.keySet()) {
                        if (params.get(k) instanceof byte[]) {
                            picture = (byte[]) params.get(k);
                        } else {
                            fields.add(k);
                            fields.add(String.valueOf(params.get(k)));
                        }
                    }
                    fields.add("access_token");
                    fields.add(mFacebook.getAccessToken());
                    fields.add("format");
                    fields.add("json");
                    try {
                        String answer = post("restserver.php", picture, fields.toArray(new String[0]));
                        if (answer.startsWith("{") && new JSONObject(answer).has("error_code")) {
                            listener.onFacebookError(new FacebookError(new JSONObject(answer).optString("error_msg")));
                        } else {
                            listener.onComplete(answer);
                        }
                    } catch (IOException e) {
                        listener.onIOException(e);
                    } catch (Exception e) {
                        listener.onFacebookError(new FacebookError(e.toString()));
                    }
                }
            }
        }.start();
    }

    /** POSTs the fields (name, value, ...) and a picture to a path of SERVER; the answer's text. */
    static String post(String path, byte[] picture, String... fields) throws IOException {
        return SocialSdk.post(SERVER + path, "picture", picture, fields);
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
