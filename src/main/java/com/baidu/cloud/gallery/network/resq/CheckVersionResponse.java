/*
 * Reads an update-check reply. When data.update_available is 1, it fills the version, description,
 * download URL, notice, force flag and an APK name; otherwise only hasUpdate is set, to false.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionResponse extends HttpJSONResponse{

    public boolean hasUpdate;
    public String version;
    public String description;
    public String url;
    public String notice;
    public boolean force;
    public String apkName;

    public CheckVersionResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        hasUpdate = (data.getInt("update_available") == 1);
        if (hasUpdate) {
            JSONObject update = data.getJSONObject("update");
            version = update.getString("version");
            description = update.getString("description");
            url = update.getString("app_url");
            notice = update.optString("notice");
            // Any value other than 1 means the update is not forced.
            force = (update.getInt("force_update") == 1);

            // Takes the text between the last '/' and the last '.', so "dl/gallery_v2.apk" yields
            // "gallery_v2".
            apkName = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
        }

    }

}
