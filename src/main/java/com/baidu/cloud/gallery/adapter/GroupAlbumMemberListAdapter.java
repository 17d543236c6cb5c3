/*
 * Feeds a ListView one text row per group member, showing the member's user name, and reuses a
 * recycled row when the list supplies one.
 */
package com.baidu.cloud.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.cloud.gallery.data.GroupAlbumMemberInfo;

import java.util.List;

/**
 * Rows of group members by name. It shows the caller's list itself, so the caller changes that
 * list in place and then calls notifyDataSetChanged.
 */
public class GroupAlbumMemberListAdapter extends BaseAdapter {

    private final List<GroupAlbumMemberInfo> mList;

    private final LayoutInflater mInflater;

    public GroupAlbumMemberListAdapter(Context context, List<GroupAlbumMemberInfo> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GroupAlbumMemberInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the member when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated from the platform one-line layout, since a recycled row
        // already has it; the text view is looked up again on every call.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setText(getItem(position).user_name);
        return convertView;
    }
}
