/*
 * Fetches statistics control settings from the server. asyncAnalysisControl saves the application
 * context in Config, then getControl runs a blocking HTTP GET on the calling thread to the control
 * URL that Config builds. On a 200 reply with err_code "0", it saves the "s" support flag and the
 * "d" day count to StatisticsPreference, where Config's getters read them. Request or JSON
 * failures are printed and leave the saved settings unchanged. isCurrentDay is a separate helper
 * for minute-precision timestamps.
 */
package com.baidu.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {
    private static Controller instance = null;
    /**
     * Minute-precision input format that isCurrentDay parses.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static synchronized Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public void asyncAnalysisControl(Context context) {
        // The first statistics call of a run: Config, StatisticsManager and LogStoreUtils read
        // this context afterwards.
        Config.setContext(context.getApplicationContext());
        getControl(context);
    }

    public boolean isCurrentDay(String start_tm) {
        boolean isToday = false;
        if (!TextUtils.isEmpty(start_tm)) {
            try {
                if (!TextUtils.isEmpty(start_tm)) {
                    Date d = sdf.parse(start_tm);
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Both comparisons are strict, so an input of exactly 00:00 today is not
                    // counted as today. A parse failure returns false.
                    if (d.getTime() > s2.parse(s.format(new Date()) + " 00:00:00").getTime()
                            && d.getTime() < s2.parse(s.format(new Date()) + " 23:59:59").getTime()) {
                        isToday = true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isToday;
    }

    private void getControl(Context context) {
        String resultStr = "";
        HttpClient httpclient = null;
        try {
            String url = Config.getStatisticsControlUrl();
            HttpGet httpRequest = new HttpGet(url);
            httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // A non-200 reply leaves resultStr empty, so nothing is saved.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                resultStr = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpclient != null) {
                // Shuts down this call's own client so its connections are released.
                httpclient.getConnectionManager().shutdown();
            }
        }

        if (!TextUtils.isEmpty(resultStr)) {
            try {
                JSONObject json = new JSONObject(resultStr);
                // getString throws JSONException when err_code, err_msg or data is missing, which
                // skips every update; "data" is then parsed as its own JSON object.
                String code = json.getString("err_code");
                json.getString("err_msg");
                String data = json.getString("data");
                if (code.equals("0")) {
                    JSONObject jObject = new JSONObject(data);
                    // "s" and "d" are each saved only when present and non-empty, so a missing key
                    // keeps the earlier value.
                    if (jObject.has("s")) {
                        String s = jObject.getString("s");
                        if (!TextUtils.isEmpty(s)) {
                            StatisticsPreference.getInstance(context).setStatisticsSupport(s);
                        }
                    }
                    if (jObject.has("d")) {
                        String d = jObject.getString("d");
                        if (!TextUtils.isEmpty(d)) {
                            StatisticsPreference.getInstance(context).setStatisticsDay(d);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
