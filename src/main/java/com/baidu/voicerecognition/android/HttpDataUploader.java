/*
 * Buffers the encoded speech chunks of one utterance and, on the end chunk, POSTs the whole buffer
 * from a new thread, then parses the JSON answer into a RecognitionResult that getResult exposes.
 * onReceiveData is synchronized so chunk writes and buffer resets cannot interleave, and each
 * upload thread gets its own copy of the bytes. stop sets a flag that drops later chunks and
 * silences the final status, and it disconnects the connection in flight. post is the transport
 * step a subclass can replace, while URL building, parsing and status reporting stay here.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Collects the speech of an utterance as the engine encoded it and, when the utterance ends,
 * sends it to the recognition server and reads the recognized texts.
 * Request: POST config.serverUrl?appid=..&sn=<session id>[&info=<statistic info>] with the speech
 * as body (audio/basic). Answer: {"err_code":0,"err_msg":"","data":{"result":["best text",
 * "other candidate",...]}}; a non-zero err_code is reported as ERROR_SERVER + err_code.
 */
class HttpDataUploader extends DataUploader {
    /**
     * Both timeouts are in milliseconds: 10 s to connect and 20 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private final VoiceRecognitionConfig config;
    /**
     * One id per uploader, sent as sn with every utterance it uploads.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final ByteArrayOutputStream speech = new ByteArrayOutputStream();
    private volatile boolean stopped = false;
    /**
     * Holds the latest connection opened by post, so that stop can disconnect it from another
     * thread.
     */
    private volatile HttpURLConnection connection;
    private volatile RecognitionResult result;

    HttpDataUploader(Context context, VoiceRecognitionConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void onReceiveData(byte[] data, boolean start, boolean end) {
        if (stopped) {
            return;
        }
        // A start chunk discards anything left over from an unfinished earlier utterance.
        if (start) {
            speech.reset();
        }
        if (data != null) {
            speech.write(data, 0, data.length);
        }
        if (end) {
            // The buffer is copied and cleared before the thread starts, so chunks of the next
            // utterance cannot get into this body; a chunk flagged both start and end sends only
            // its own data.
            final byte[] body = speech.toByteArray();
            speech.reset();
            // Each finished utterance gets its own thread, so two utterances that end close
            // together can upload at the same time.
            new Thread("VoiceUploadThread") {
                @Override
                public void run() {
                    send(body);
                }
            }.start();
        }
    }

    @Override
    public void stop() {
        stopped = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public RecognitionResult getResult() {
        return result;
    }

    private void send(byte[] body) {
        notifyNetworkStatus(VoiceRecognitionClient.NETWORK_STATUS_START);
        int error;
        try {
            byte[] answer = post(requestUrl(), body);
            // A null answer stands for a non-200 status and is reported as an unknown server
            // error.
            error = answer == null ? VoiceRecognitionClient.ERROR_SERVER_UNKNOWN_ERROR : read(answer);
        } catch (SocketTimeoutException e) {
            error = VoiceRecognitionClient.ERROR_NETWORK_TIMEOUT;
        } catch (IOException e) {
            error = VoiceRecognitionClient.ERROR_NETWORK_CONNECT_ERROR;
        }
        // Once stop has been called, no status is reported, whether the upload succeeded or
        // failed.
        if (!stopped) {
            notifyNetworkStatus(error == 0 ? VoiceRecognitionClient.NETWORK_STATUS_FINISH : error);
        }
    }

    private String requestUrl() throws IOException {
        StringBuilder url = new StringBuilder(config.serverUrl);
        // A serverUrl without '?' starts its query here, while one that already has a query is
        // extended with '&'.
        url.append(config.serverUrl.indexOf('?') < 0 ? '?' : '&');
        url.append("appid=").append(config.appId).append("&sn=").append(sessionId);
        if (config.statisticInfo != null) {
            url.append("&info=").append(URLEncoder.encode(config.statisticInfo, "UTF-8"));
        }
        return url.toString();
    }

    /** Sets the result from the answer; returns 0 or the error code to report. */
    private int read(byte[] answer) {
        try {
            JSONObject json = new JSONObject(new String(answer, "UTF-8"));
            // A missing err_code reads as -1 and is therefore reported as an unknown server error.
            int code = json.optInt("err_code", -1);
            if (code != 0) {
                // For example, err_code 3 is reported as ERROR_SERVER + 3.
                return code > 0 ? VoiceRecognitionClient.ERROR_SERVER + code
                        : VoiceRecognitionClient.ERROR_SERVER_UNKNOWN_ERROR;
            }
            // A missing data or result member throws a JSONException, which is reported as a parse
            // error.
            JSONArray texts = json.getJSONObject("data").getJSONArray("result");
            if (texts.length() == 0) {
                return VoiceRecognitionClient.ERROR_SERVER_NO_RESULT_FINDED;
            }
            RecognitionResult r = new RecognitionResult();
            r.candidates = new ArrayList<String>();
            for (int i = 0; i < texts.length(); i++) {
                r.candidates.add(texts.getString(i));
            }
            r.bestText = r.candidates.get(0);
            // The result is published only once it is complete, so getResult sees either null or a
            // full result.
            result = r;
            return 0;
        } catch (JSONException e) {
            return VoiceRecognitionClient.ERROR_NETWORK_PARSE_EERROR;
        } catch (IOException e) {
            return VoiceRecognitionClient.ERROR_NETWORK_PARSE_EERROR;
        }
    }

    /** POSTs the speech; returns the body of a 200 answer, or null for another status. */
    protected byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connection is published before any I/O, so stop can cut the request while it blocks.
        connection = conn;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "audio/basic");
            // Because the body length is known, the body is streamed with a fixed Content-Length
            // instead of being buffered.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads to the end of the stream and closes it; ResultUploader and LegacyDataUploader share
     * this method.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
