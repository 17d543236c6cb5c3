/*
 * Fetches a list of topics over HTTPS on a background thread and stores the response's data array
 * as JSON text through SettingUtil.setTopic. startThread starts a new GetNewThread on each call
 * and returns at once, and the caller gets no result and no callback. The thread reads the whole
 * body, parses it, and stores it only when err_code is 0. Every failure is printed and swallowed,
 * which leaves any earlier stored topic unchanged.
 */
package cn.garrilix.motu.share;

import android.content.Context;

import com.baidu.cloud.gallery.settings.SettingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopic {
    
    Context mContext = null;
    /**
     * Both timeouts are in milliseconds, so 20000 allows 20 seconds for connecting and for each
     * socket read.
     */
    private static int CONNECT_TIMEOUT = 20000;
    private static int SOCKET_TIMEOUT = 20000;
    public GetTopic(Context context) {
        mContext = context;
    }
    
    public void startThread() {
        GetNewThread getNewThread = new GetNewThread();
        getNewThread.start();
    }
    
    class GetNewThread extends Thread {
        @Override
        public void run() {
            
            StringBuffer jsonString = new StringBuffer();
            HttpParams para = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(para, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(para, SOCKET_TIMEOUT);
            DefaultHttpClient httpclient = new DefaultHttpClient(para);
            
            String request = "https://gallery.example/mobileapp/get-weibo-topics?api_key=YOUR_API_KEY";
            HttpGet httpget = new HttpGet(request);
            
            InputStream is = null;
            JSONObject jsonObject;
            try{
                // The body is read whatever the HTTP status; only err_code decides whether
                // anything is stored.
                HttpResponse response = httpclient.execute(httpget);
                
                is = response.getEntity().getContent();
                InputStreamReader isr = new InputStreamReader(is);
                int size;
                char[] buffer = new char[1024 * 10];
                // Reads up to 10240 chars per pass until read stops returning a positive count at
                // the end of the stream.
                while((size = isr.read(buffer, 0, buffer.length)) > 0){
                    jsonString.append(buffer, 0, size);
                }
            }catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //parse json string returned
            try {
                // Parsing runs even after a failed read, so empty or partial text can land here,
                // and its JSONException is caught below.
                jsonObject = new JSONObject(jsonString.toString());
                int errCode = jsonObject.getInt("err_code");
                JSONArray jsonObjectArray;
                String topicString;

                if(errCode == 0) {
                    jsonObjectArray = jsonObject.getJSONArray("data");
                    // A data array holding "a" and "b" is stored as the text ["a","b"].
                    topicString = jsonObjectArray.toString();

                    SettingUtil.setTopic(topicString);
                }
            
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
