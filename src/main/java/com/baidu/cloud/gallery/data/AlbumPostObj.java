/*
 * Serializable record of a post: title, author, cover picture list, times, reply and picture
 * counts, and group id. It extends Image only to carry data, since cancle does nothing and
 * getThumbBitmap always returns null.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumPostObj extends Image implements Serializable {

    private static final long serialVersionUID = 1235252284585206568L;

    public String postId;
    public String postTitle;
    public String userId;
    public String userName;
    public String userPortraitUrl;
    public ArrayList<PicUrlBean> coverPicList;
    public long createTime;
    public String createTimeFormat;
    public int replyNum;
    public int picsNum;
    public String groupId;

    public AlbumPostObj() {
    }

    @Override
    public void cancle() {
    }

    @Override
    public Bitmap getThumbBitmap(Context c) {
        return null;
    }

}
