package com.baidu.sapi2.ui;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Grid adapter of the social sign-in choices: each item map gives an icon resource id and a
 * label, bound to the item layout's image and text views as SimpleAdapter binds them.
 */
public class SocialAdapter extends SimpleAdapter {

	public SocialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
