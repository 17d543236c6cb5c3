/*
 * Plain public-field holder for an image view's load state, with no behavior.
 */
package com.baidu.cloud.gallery.util.imageLoad;

/**
 * 保存图片加载状态的类
 *
 */
public class ImageViewTag {

    public String key;
    public int pic_pos;
    public int post_pos;
    public int hashcodevalue;
    public String path;
}
