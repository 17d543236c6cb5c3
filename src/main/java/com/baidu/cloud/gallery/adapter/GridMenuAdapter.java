/*
 * Feeds a grid of menu cells, each built from the entries at the same position in two parallel
 * arrays of image and string resource ids. One position, stored by setSelectedPos, shows an extra
 * selection icon; getView reads it on each bind, so the caller must refresh the grid after
 * changing it.
 */
package com.baidu.cloud.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;

public class GridMenuAdapter extends BaseAdapter{

	private Context mContext;
	private Integer[] mImageIds;
	/**
	 * Indexed by the same position as mImageIds, so it needs at least as many entries, because
	 * getCount uses the image array's length.
	 */
	private Integer[] mStringIds;
	
	private int mCellWidth;
	/**
	 * Defaults to 0, so the first cell is marked until another position is set.
	 */
	private int mSelectedPos;
	
	public GridMenuAdapter(Context c, Integer[] imageIds, Integer[] stringIds) {
		mContext = c;
		mImageIds = imageIds;
		mStringIds = stringIds;
	}
	
	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}
	
	public void setCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout cell;
		
		if (convertView == null) {
			cell = (RelativeLayout)LayoutInflater.from(mContext).inflate(
					R.layout.ps_category_item, null);
		} else {
			cell = (RelativeLayout)convertView;
		}
		
		TextView label = (TextView)cell.findViewById(R.id.ps_category_item_label);
		
		label.setText(mContext.getString(mStringIds[position]));
		
		ImageView imageBg = (ImageView)cell.findViewById(R.id.ps_category_item_bg);
		imageBg.setImageResource(mImageIds[position]);

		ImageView imageSrc = (ImageView)cell.findViewById(R.id.ps_category_item_src);
		
		// Non-selected cells clear the icon because a recycled cell may still show it from its
		// previous position.
		if (position == mSelectedPos) {
			imageSrc.setImageResource(R.drawable.icon_sort_click);
		} else {
			imageSrc.setImageDrawable(null);
		}
		
		return cell;
	}
	
}
