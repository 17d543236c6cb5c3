/*
 * Parses the recommended groups into AlbumObj entries, each marked as in the cloud and not local.
 * Each entry carries its brief, member count, cover URL and join settings.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotGroupAlbumListResponse extends HttpJSONResponse {
    public ArrayList<AlbumObj> mList;
    public GetHotGroupAlbumListResponse(byte[] response, Object passData) {
        super(response, passData);
    }

    @Override
    protected void parse(JSONObject rstJson) throws JSONException {
        if( rstJson != null ) {
            JSONObject data = rstJson.getJSONObject("data");
            if( data != null ) {
                JSONArray jarr = data.getJSONArray("groups");
                if( jarr != null ) {
                    // If parse runs again on the same object, the existing list is cleared and
                    // refilled rather than replaced.
                    if(mList == null) {
                        mList = new ArrayList<AlbumObj>();
                    }else {
                        mList.clear();
                    }
                    int size = jarr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        AlbumObj item = new AlbumObj();
                        item.isInCloud = true;
                        item.isLocal = false;
                        // Every field read in this loop is required. A missing one throws
                        // JSONException and leaves mList holding only the groups parsed before it.
                        item.albumId = jobj.getString("group_id");
                        item.name = jobj.getString("group_name");
                        item.ann = jobj.getString("group_brief");
                        item.usersNum = jobj.getString("users_num");
                        item.num = jobj.getInt("pictures_num");
                        item.mCurrentLoadUrl = jobj.getString("cover_picture_url");
                        // allow_upload and allow_invite stay integers. is_auto_audit and is_member
                        // become booleans that are true only for the value 1, so 0, 2 or -1 all
                        // give false.
                        item.isAllowUpload = jobj.getInt("allow_upload");
                        item.isAllowInvite = jobj.getInt("allow_invite");
                        item.is_auto_audit = (jobj.getInt("is_auto_audit") == 1);
                        item.is_member = (jobj.getInt("is_member") == 1);
                        mList.add(item);
                    }
                }
            }
        }
    }
}
