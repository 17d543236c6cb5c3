/*
 * Backs a grid of face pictures: getView reuses a recycled ImageView when given one, else builds a
 * square cell, then sets the face's drawable and description.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each face's picture in a grid cell; a null list shows nothing.
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Face> mFaceList;
	private int mCellSize;

	public FaceAdapter(Context context, List<Face> faceList) {
		mContext = context;
		mFaceList = faceList;
		// 40dp square cells
		mCellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return mFaceList == null ? 0 : mFaceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this and getView assume a non-null list; with zero items none are asked
		// for.
		return mFaceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is one this adapter built, so the cast holds; size and scale type are
		// set only on new cells.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		Face face = mFaceList.get(position);
		iv.setImageDrawable(face.getFaceDrawable());
		// Gives the picture readable text for accessibility services.
		iv.setContentDescription(face.getFaceDescription());
		return iv;
	}
}
