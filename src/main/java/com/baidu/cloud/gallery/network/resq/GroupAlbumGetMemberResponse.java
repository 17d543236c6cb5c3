/*
 * Parses a page of group members from data.group_members into mMemberList and records
 * data.total_page.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.GroupAlbumMemberInfo;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumGetMemberResponse extends HttpJSONResponse {
    public ArrayList<GroupAlbumMemberInfo> mMemberList;
    public int total_page;

    public GroupAlbumGetMemberResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            // group_members is required once data exists; getJSONArray throws JSONException if it
            // is missing.
            JSONArray group_members = data.getJSONArray("group_members");
            // total_page is optional and falls back to 0.
            total_page = data.optInt("total_page");

            // A fresh list per parse, so an empty array gives an empty list, while a missing data
            // object leaves mMemberList null.
            mMemberList = new ArrayList<GroupAlbumMemberInfo>();

            if (group_members != null) {
                for (int i = 0; i < group_members.length(); i++) {
                    JSONObject member = group_members.getJSONObject(i);

                    // Each member needs user_id, identity and user_name; the fourth constructor
                    // argument is always null here.
                    GroupAlbumMemberInfo memberIndo = new GroupAlbumMemberInfo(member.getString("user_id"),
                            member.getInt("identity"), member.getString("user_name"), null);
                    mMemberList.add(memberIndo);
                }
            }
        }
    }
}
