/*
 * Turns the message-list reply into paging counts and a list of MsgCenterBean objects. parse reads
 * four counters from "data" and then walks "msg_list". It drops any entry whose type is not in
 * MsgCenterBean.MSG_TYPE_LIST and copies the rest into beans. Along the way it formats each
 * creation time and stores type-22 entries marked as replies as type 23.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.MsgCenterBean;
import com.baidu.cloud.gallery.network.HttpJSONResponse;
import com.baidu.cloud.gallery.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterResponse extends HttpJSONResponse {

    public int page;
    public int page_size;
    public int total_page;
    public int total_num;
    /**
     * A new list replaces this one on each parse. Entries dropped by the type filter are left out,
     * so the list can hold fewer items than page_size.
     */
    public ArrayList<MsgCenterBean> msgList;

    public MsgCenterResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        if (json != null) {

            // Unlike the other responses here, "data" is read with getJSONObject, so a reply
            // without it throws JSONException instead of leaving the fields at their defaults.
            JSONObject data = json.getJSONObject("data");

            page = data.optInt("page");
            page_size = data.optInt("page_size");
            total_page = data.optInt("total_page");
            total_num = data.optInt("total_num");

            JSONArray msgListJson = data.getJSONArray("msg_list");
            if (msgListJson != null) {

                int size = msgListJson.length();
                JSONObject msgJson;
                MsgCenterBean msgBean;

                if (msgList != null) {
                    msgList.clear();
                }
                msgList = new ArrayList<MsgCenterBean>();
                int type;
                for (int i = 0; i < size; i++) {

                    msgJson = msgListJson.getJSONObject(i);
                    // A missing type becomes -1, and the entry is then kept only if MSG_TYPE_LIST
                    // contains -1.
                    type = msgJson.optInt("type", -1);
                    if(!MsgCenterBean.MSG_TYPE_LIST.contains(type)){ //不要的type过滤掉
                        continue;
                    }

                    msgBean = new MsgCenterBean();
                    msgBean.setMsgId(msgJson.getString("msg_id"));
                    msgBean.setType(type);
                    msgBean.setIsRead(msgJson.getString("is_read"));
                    // The value is multiplied by 1000 before formatting, so 1400000000 is passed
                    // to DateUtil as 1400000000000. Only positive times are formatted; otherwise
                    // the formatted time is left unset.
                    msgBean.setCreateTime(msgJson.getLong("create_time"));
                    if (msgBean.getCreateTime() > 0) {
                        msgBean.setCreateTimeFormat(DateUtil.getTime2(msgBean.getCreateTime() * 1000)); //设置格式化的时间戳
                    }

                    //下面的属性可能不返回，用opt解析
                    msgBean.setUserId(msgJson.optString("user_id"));
                    msgBean.setUserName(msgJson.optString("user_name"));
                    msgBean.setGroupId(msgJson.optString("group_id"));
                    msgBean.setGroupName(msgJson.optString("group_name"));
                    msgBean.setApplyContent(msgJson.optString("apply_content"));
                    msgBean.setPostId(msgJson.optString("post_id"));
                    msgBean.setPostTitle(msgJson.optString("post_title"));
                    msgBean.setPictureId(msgJson.optString("picture_id"));
                    msgBean.setContent(msgJson.optString("content"));

                    // The filter above has already accepted type 22, so an entry rewritten to 23
                    // is kept even if 23 is not in MSG_TYPE_LIST.
                    if (type == 22
                            && msgJson.optInt("is_reply") == 1) {
                        msgBean.setType(23);
                    }

                    msgBean.setPicUrl(msgJson.optString("pic_url"));
                    msgBean.setGroupCoverPicUrl(msgJson.optString("group_cover_pic_url"));
                    msgBean.setPicUrlBig(msgJson.optString("pic_url_big"));
                    msgBean.setHandleJoinType(msgJson.optInt("apply_status"));
                    msgBean.setPictureDesc(msgJson.optString("picture_desc"));

                    msgList.add(msgBean);

                }

            }

        }
    }

}
