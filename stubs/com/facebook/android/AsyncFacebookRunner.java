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

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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

    /** POSTs the fields (name, value, ...) and a picture to a path of SERVER as multipart form data; the answer's text. */
    static String post(String path, byte[] picture, String... fields) throws IOException {
        String b = UUID.randomUUID().toString();
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        OutputStream out = c.getOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        if (picture != null) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"picture.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(picture);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            answer.write(buf, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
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
