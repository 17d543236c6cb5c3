package com.baidu.cloud.gallery.settings;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnail cache that keeps at most maxCapacity bitmaps and drops the least recently used one.
 */
public class BitmapLinkedHashMap extends LinkedHashMap<Integer, Bitmap> {

	private static final long serialVersionUID = 1L;

	private final int mMaxCapacity;

	public BitmapLinkedHashMap(int maxCapacity) {
		super(maxCapacity, 0.75f, true);
		mMaxCapacity = maxCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
		return size() > mMaxCapacity;
	}
}
