package com.baidu.cloud.gallery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

/** A second user on another phone: sends its requests to the server replacement as the app would. */
public class Peer {
    public final String bduss;
    /** The last answer of ask-match: stat, and once matched sid, matched_time, user_name, share_list. */
    public JSONObject match;

    public Peer(String bduss) {
        this.bduss = bduss;
    }

    /** POSTs the form k1, v1, k2, v2... to mobileapp/PATH and returns the envelope; fails on err_code != 0. */
    public JSONObject post(String path, Object... kv) throws Exception {
        StringBuilder form = new StringBuilder("bduss=" + URLEncoder.encode(bduss, "UTF-8"));
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.xiangce.baidu.com/mobileapp/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
        }
        JSONObject env = new JSONObject(body.toString("UTF-8"));
        if (env.getInt("err_code") != 0) throw new IllegalStateException(path + ": " + env);
        return env;
    }

    /** Near share: checks in at the place, offering the pictures (none: ready to receive). */
    public JSONObject checkIn(double lat, double lon, String... pictureIds) throws Exception {
        return post("check-in", "picture_ids", new JSONArray(Arrays.asList(pictureIds)).toString(), "lon", lon, "lat", lat).getJSONObject("data");
    }

    public JSONObject askMatch() throws Exception {
        return match = post("ask-match").getJSONObject("data");
    }

    /** Writes the session's source, e.g. {"isConfirmed":1} to accept the match. */
    public String write(String data) throws Exception {
        return post("write-source", "sid", match.getString("sid"), "data", data, "t", match.getString("matched_time")).getString("data");
    }

    /** What the partner wrote ("empty" until it does). */
    public String read() throws Exception {
        return post("read-source", "sid", match.getString("sid"), "t", match.getString("matched_time")).getString("data");
    }

    /** Takes the pictures the partner offered into the Received album. */
    public JSONObject copy() throws Exception {
        return new JSONObject(post("copy-pictures", "picture_ids", match.getJSONArray("share_list").toString()).getString("data"));
    }
}
