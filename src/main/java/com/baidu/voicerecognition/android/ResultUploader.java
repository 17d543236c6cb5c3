/*
 * A process-wide singleton that appends the user's chosen results to a FileStore file and uploads
 * the whole file as one form field from a worker thread. addSelection, clear and dropSent are
 * synchronized on the instance, so their file rewrites cannot interleave. After a successful
 * upload, dropSent removes exactly the text that was sent from the front of the file and keeps any
 * lines added in the meantime. If the file no longer starts with that text, for example after
 * clear, nothing is removed.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the results the user chose (one line "key TAB choice" each, in a FileStore file) and
 * sends them to the user data server. Request: POST userDataUrl, form appid=..&data=<the lines>;
 * answer {"err_code":0,...}. Lines the server took are dropped; the rest wait for the next upload.
 */
final class ResultUploader {
    private static final String FILE_NAME = "voice_selections";

    private static ResultUploader sInstance;

    /**
     * This is 0 until setAppId is called, and it is sent as appid.
     */
    private int appId;
    private String userDataUrl = Settings2.DEFAULT_USER_DATA_URL;

    private ResultUploader() {
    }

    static synchronized ResultUploader getInstance() {
        if (sInstance == null) {
            sInstance = new ResultUploader();
        }
        return sInstance;
    }

    void setAppId(int appId) {
        this.appId = appId;
    }

    void setUserDataUrl(String userDataUrl) {
        this.userDataUrl = userDataUrl;
    }

    /** Keeps the user's choice for the result named key. */
    synchronized void addSelection(Context context, String key, String selection) {
        String line = clean(key) + "\t" + clean(selection) + "\n";
        // A new line is appended by reading the whole file and writing it back with the line
        // added.
        FileStore.writeFile(context, FILE_NAME, FileStore.readFile(context, FILE_NAME) + line);
    }

    /** Sends the kept choices on a worker thread. */
    void upload(Context context) {
        final Context appContext = context.getApplicationContext();
        // This is a snapshot, so lines added after this point are not part of this upload and
        // survive dropSent.
        final String lines = FileStore.readFile(appContext, FILE_NAME);
        final String url = userDataUrl;
        final int id = appId;
        // When there is nothing to send or nowhere to send it, no thread is started.
        if (lines.length() == 0 || url == null) {
            return;
        }
        new Thread("VoiceResultUploadThread") {
            @Override
            public void run() {
                if (send(url, id, lines)) {
                    // Success needs a 200 status and an err_code of 0; on any failure the file is
                    // kept for the next upload.
                    dropSent(appContext, lines);
                }
            }
        }.start();
    }

    synchronized void clear(Context context) {
        FileStore.deleteFile(context, FILE_NAME);
    }

    private synchronized void dropSent(Context context, String sent) {
        String lines = FileStore.readFile(context, FILE_NAME);
        // For example, a file holding "A\nB\n" with "A\n" sent is left as "B\n", and if the sent
        // text equals the whole file, the file is deleted.
        if (lines.startsWith(sent)) {
            String rest = lines.substring(sent.length());
            if (rest.length() == 0) {
                FileStore.deleteFile(context, FILE_NAME);
            } else {
                FileStore.writeFile(context, FILE_NAME, rest);
            }
        }
    }

    private static boolean send(String url, int appId, String lines) {
        HttpURLConnection conn = null;
        try {
            // All the lines are URL-encoded together as one data field, while appid is a number
            // and is not encoded.
            byte[] form = ("appid=" + appId + "&data=" + URLEncoder.encode(lines, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String answer = new String(HttpDataUploader.readAll(conn.getInputStream()), "UTF-8");
            return new JSONObject(answer).optInt("err_code", -1) == 0;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Tabs and line breaks would break the line format. */
    private static String clean(String s) {
        // For example, "a\tb\nc" becomes "a b c", and null becomes an empty field.
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }
}
