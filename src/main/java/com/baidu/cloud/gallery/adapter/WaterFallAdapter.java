/*
 * Supplies cells for a waterfall layout of square-item views showing a picture, a like count and,
 * for nearby data, a distance label. getView reuses cells through a Holder stored under a tag id,
 * shows a cached bitmap or queues a load, and applies finished loads only if the view's key tag
 * still matches. getImageHeight scales each picture to the column width keeping its aspect ratio,
 * and caches the result on the PicInfo. setItemRect records each cell's rectangle in mRects by
 * position.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class WaterFallAdapter extends ImageAdapter{
	private Context mContext;
	private List<PicInfo> mList;
	// 存放的是每一个view的位置和大小
	public ArrayList<Rect> mRects;
	private int columWidth;// 列宽

	private SquareImageView.OnLikeClickListener mOnLikeClickListener;

	private ColorDrawable mDefaultBm;

	private boolean isNearbyData = false;

	public WaterFallAdapter(Context context, int colWidth) {
		super();
		mContext = context;
		// This constructor leaves mList null, so getCount reports 0 until setList supplies a list.
		mRects = new ArrayList<>();
		columWidth = colWidth;
		mImageLoader = new ImageLoader(context.getApplicationContext());
		mDefaultBm = new ColorDrawable(R.color.square_item_default);
	}
	
	public WaterFallAdapter(Context context, List<PicInfo> list, int colWidth) {
		mList = list;
		mContext = context;
		mRects = new ArrayList<>();
		columWidth = colWidth;
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}

	public WaterFallAdapter(Context context, List<PicInfo> list, int colWidth, boolean isNearbyData) {
		mList = list;
		mContext = context;
		mRects = new ArrayList<Rect>();
		columWidth = colWidth;
		mImageLoader=new ImageLoader(context);
		this.isNearbyData=isNearbyData;
	}

	public void setOnLikeClickListener(SquareImageView.OnLikeClickListener listener){
		this.mOnLikeClickListener = listener;
	}

	public void setList(List<PicInfo> list, boolean isNearbyData) {
		this.mList = list;
		this.isNearbyData = isNearbyData;
	}

	public int getColWidth(){
		return columWidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void free(){
		super.free();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, final View convertView,
			final ViewGroup container) {
		final PicInfo info = mList.get(position);
		Holder holder;
		View retView;

		if (convertView == null) {
			retView = LayoutInflater.from(mContext).inflate(R.layout.square_item, null);
			holder = new Holder();
			holder.initView(retView);
			// Holder and key are stored under separate tag ids, so both can sit on the same views
			// without clashing.
			retView.setTag(R.id.square_item_tag, holder);
		} else {
			retView = convertView;
			holder = (Holder) retView.getTag(R.id.square_item_tag);
		}
		SquareImageView iv = holder.squareImageView;
		if(isNearbyData){//如果为附近图片
			iv.setBottomTitle(info.range + "m");
		}else{
			iv.setBottomTitle("");
		}
		// Counts above 999 are capped in the label; for example 1500 shows "999+" and 42 shows
		// "42".
		String like_count = info.like_count > 999 ? "999+" : info.like_count + "";
		iv.setLikeCount(like_count);
		// The position is stored on the view, so the shared like listener can tell which item was
		// clicked.
		iv.setTag(R.id.square_item_position,position);
		iv.setOnLikeClickListener(mOnLikeClickListener);

		if(hide){
			iv.setImageResource(R.color.square_item_default);
		}else{
			final String key = info.getImageCacheKey();
			iv.setTag(R.id.tag_pic_square_key,key);
			Bitmap bitmap = mCache.get(key);
			if(bitmap!=null) {
				iv.setImageBitmap(bitmap);
			}
			else {
				iv.setImageResource(R.color.square_item_default);
				// Position 0 is passed for every item, unlike the grid adapters, which pass the
				// real position.
				ImageLoader.WorkItem item = new ImageLoader.WorkItem(info, iv, 0, new ImageLoader.Callback() {
					@Override
					public void onFinished(final Bitmap bm) {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String tag = (String) iv.getTag(R.id.tag_pic_square_key);
								// The bitmap is applied and cached only when the view still shows
								// this picture's key and the load produced a bitmap.
								if (tag != null && tag.equals(info.getImageCacheKey()) && bm != null) {
									iv.setImageBitmap(bm);
									mCache.put(info.getImageCacheKey(), bm);
								}
							}
						});
					}
				});
				mImageLoader.enQueue(item);
			}
		}

		return retView;
	}
	

	/**
	 * 计算图片按规定宽度等比例缩放后的高度值
	 */
	public int getImageHeight(int position, Rect rect) {
		int height;
		PicInfo item = mList.get(position);
		// -1 marks a height not yet computed; once computed it is stored on the item, so later
		// calls skip the division.
		if(item.waterFallHeight != -1) {
			height = item.waterFallHeight;
		}
		else {
			float w = item.width;
			float h = item.height;
			// The height keeps the picture's aspect ratio at the column width; for example 400x600
			// at a 300 px column gives ratio 1.5 and a height of 450.
			float ratio = h / w;
			height = (int) (columWidth * ratio);
			item.waterFallHeight = height;
		}
		return height;
	}

	public int getItemHeight(int position) {
		return getImageHeight(position, null);
	}

	public void setItemRect(int position, Rect rect) {
		// This inserts rather than replaces, so later rectangles shift up by one; position must be
		// between 0 and the current size or add throws.
		mRects.add(position, rect);
	}

	static class Holder{
		SquareImageView squareImageView;
		ImageView redHeartView;
		TextView likeCountTv;

		void initView(View root){
			// The inflated root is itself the SquareImageView; redHeartView and likeCountTv are
			// never assigned here.
			squareImageView = (SquareImageView) root;
		}
	}
}
