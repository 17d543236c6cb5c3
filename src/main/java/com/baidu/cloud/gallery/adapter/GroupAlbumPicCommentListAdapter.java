package com.baidu.cloud.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.cloud.gallery.data.Reply;
import com.baidu.cloud.gallery.util.DateUtil;

import java.util.List;

/**
 * Replies to a group picture or post: author, text and age. It shows the caller's list itself,
 * so the caller changes that list in place and then calls notifyDataSetChanged.
 */
public class GroupAlbumPicCommentListAdapter extends BaseAdapter {

    private final List<Reply> mList;

    private final LayoutInflater mInflater;

    private static class ViewHolder {
        TextView title;
        TextView content;
    }

    public GroupAlbumPicCommentListAdapter(Context context, List<Reply> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Reply getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.content = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply reply = getItem(position);
        // The first line is the author and the age, the second the reply text.
        holder.title.setText(reply.user_name + "  " + formatTime(reply.create_time));
        holder.content.setText(reply.content);
        return convertView;
    }

    /**
     * create_time is in seconds; it is shown as an age such as 3天前. Text that is not a number is
     * shown as it is.
     */
    private static String formatTime(String createTime) {
        try {
            return DateUtil.getTime2(Long.parseLong(createTime) * 1000);
        } catch (NumberFormatException e) {
            return createTime;
        }
    }
}
