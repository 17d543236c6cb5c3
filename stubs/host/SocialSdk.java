/*
 * What the social SDK stand-ins (Renren, Facebook) share: the sign-in page that they open in the
 * phone's browser, and the multipart POSTs that they make to the network's server (the server
 * replacement).
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public final class SocialSdk {
    private SocialSdk() {
    }

    /**
     * Opens the sign-in page (a browser intent) from the context; when the screen that the page
     * covered shows again, back runs on a thread of its own.
     */
    public static void signIn(Context context, Intent page, final Runnable back) {
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private Activity mPaused;

            @Override
            public void onActivityPaused(Activity activity) {
                mPaused = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == mPaused) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    new Thread(back, "sign-in").start();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        context.startActivity(page);
    }

    /**
     * POSTs the fields (name, value, ...) and a photo, when there is one, as the part fileField, as
     * multipart form data; the answer's text.
     */
    public static String post(String url, String fileField, byte[] file, String... fields) throws IOException {
        String b = UUID.randomUUID().toString();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        OutputStream out = c.getOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        if (file != null) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"photo.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(file);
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
}
