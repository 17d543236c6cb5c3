/*
 * Shows a list of date strings, one TextView per row, inflating rows with the application
 * context's LayoutInflater and caching each row's TextView in a holder kept in the view tag.
 */
package com.baidu.cloud.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;

import java.util.ArrayList;

public class GridPicsTimeListAdapter extends BaseAdapter {
	
	private ArrayList<String> mDateList = null;
	private LayoutInflater mInflater;

	public GridPicsTimeListAdapter(ArrayList<String> datas) {
		mDateList = datas;
		mInflater = LayoutInflater.from(App.getInstance().getApplicationContext());
	}
	@Override
	public int getCount() {
		return mDateList.size();
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index returns null instead of throwing: with three dates, index 3 or -1
		// gives null.
		return (index >= 0 && index <= getCount() -1 )? mDateList.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		TimeListHolder holder = null; 
		// The first bind inflates the row and stores its holder; recycled rows reuse the holder's
		// TextView.
		if(v == null) {
			v = mInflater.inflate(R.layout.grid_pics_time_list_item, null);
			holder = new TimeListHolder();
			holder.dateTv = (TextView) v.findViewById(R.id.grid_pics_time_list_date);
			v.setTag(holder);
		} else {
			holder = (TimeListHolder) v.getTag();
		}
		
		final String oneDate = getItem(position);
		// Each bind overwrites the text, so a recycled row never keeps its previous date.
		holder.dateTv.setText(oneDate);
		return v;
	}
	
	static class TimeListHolder {
		public TextView dateTv;
	}

}
