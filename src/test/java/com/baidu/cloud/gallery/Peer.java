package com.baidu.cloud.gallery;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A second user on another phone: sends its requests to the server replacement as the app would. */
public class Peer {
    public final String bduss;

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
}
