/*
 * Plain holder of a picture's path, PicInfo, key, hash value and position indices.
 */
package com.baidu.baiducamera.album;

import com.baidu.cloud.gallery.data.PicInfo;

public class ImageViewTag {
    public String path;
    public PicInfo info;
    public String key;
    public int hashcodevalue;

    public int diary_pos;
    public int pic_pos;//序列号中的第几个!
    public int post_pos;
}
