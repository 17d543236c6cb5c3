/*
 * A plain holder whose public list callers fill with AlbumObj entries directly.
 */
package com.baidu.cloud.gallery.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行图片包括多个对象。
 */
public class GalleryRow {
    public List<AlbumObj> list = new ArrayList<AlbumObj>();
}
