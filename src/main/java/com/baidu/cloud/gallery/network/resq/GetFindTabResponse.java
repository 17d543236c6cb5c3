/*
 * Turns the tags array under data into FindTabBean entries, each with its name and id and with
 * selected set to false.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.FindTabBean;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFindTabResponse extends HttpJSONResponse {

    public ArrayList<FindTabBean> list;
    public GetFindTabResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data =  json.getJSONObject("data");
        JSONArray array = data.getJSONArray("tags");
        if(array != null) {
            if(list == null)list = new ArrayList<FindTabBean>();
            // Clearing before the loop keeps list to exactly the parsed tags, with none carried
            // over.
            list.clear();
            int length = array.length();
            for(int i=0;i<length;i++)
            {
                FindTabBean bean = new FindTabBean();
                JSONObject obj = array.getJSONObject(i);
                // tag_name and tag_id are required; a missing one throws JSONException, and list
                // then holds only the tags already added.
                bean.setTitle(obj.getString("tag_name"));
                bean.setTabId(obj.getString("tag_id"));
                bean.setSelected(false);
                list.add(bean);
            }
        }
    }
}
