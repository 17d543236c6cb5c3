/*
 * Fills a list of albums, one row per AlbumObj, showing its name, its picture count and a cover
 * image. getView reuses a row's ViewHolder when Android hands back a recycled view, then
 * setItemContent sets the texts and loadImage sets the cover. The cover comes from mCache when
 * present. Otherwise a placeholder is shown and an ImageLoader work item is queued, whose callback
 * moves to the UI thread before touching the view. The context must be an Activity, since that
 * callback casts it to one.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.lib.ImageLoader;

import java.util.List;

public class NotCommonUsedAlbumsAdapter extends ImageAdapter{


	
	private 	List<AlbumObj> mList;
	private 	LayoutInflater inflater = null;
	private Context mContext;
	
	/**
	 * The loader is built on the application context, but mContext is kept as given because string
	 * lookups and runOnUiThread use it.
	 */
	public NotCommonUsedAlbumsAdapter ( Context context,List<AlbumObj> list) {
		this.mList = list;
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		mImageLoader = new ImageLoader(context.getApplicationContext());
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.not_common_used_albums_adapter, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.not_common_cover_iv);
			holder.TVname= (TextView) convertView.findViewById(R.id.not_common_name_tv);
			holder.tvNum= (TextView) convertView.findViewById(R.id.not_common_num_tv);
			convertView.setTag(holder);
		}else {
			holder =  (ViewHolder) convertView.getTag();
		}
		AlbumObj albuminfo = mList.get(position);
		setItemContent(holder, albuminfo, position);
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from AlbumObj.hashCode, so two equal albums give the same id.
		return mList.get(position).hashCode();
	}
	
	private void setItemContent(ViewHolder holder,final AlbumObj albumobj,final int pos){
		
		holder.TVname.setText(albumobj.name);
		holder.tvNum.setText(mContext.getString(R.string.not_common_pics_num,albumobj.num));
		loadImage(holder,albumobj,pos);
	}
	
	 private void loadImage(ViewHolder holder,final AlbumObj albumobj,final int pos){

		String key = albumobj.getImageCacheKey();
		// The cover view is tagged with the cache key so a late load can tell whether the row
		// still shows this album.
		holder.ivCover.setTag(key);
		
		Bitmap bm = mCache.get(key);
		final ImageView iv = holder.ivCover;
		
		if(bm == null){
			iv.setImageResource(R.drawable.album_bg_none);
			ImageLoader.WorkItem item = new ImageLoader.WorkItem(albumobj,iv,pos,new ImageLoader.Callback() {
				
				@Override
				public void onFinished(final Bitmap bm) {

					((Activity)mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String tag = (String)iv.getTag();
							// If the row was recycled from album A to album B before A's cover
							// arrived, the tag holds B's key and A's bitmap is neither cached nor
							// shown.
							if(tag!= null && tag.equals(albumobj.getImageCacheKey())){
								if(bm != null){
									mCache.put(albumobj.getImageCacheKey(), bm);
									iv.setImageBitmap(bm);
								}
							}
						}
					});
				}
			});
			mImageLoader.enQueue(item);
		}
		else{
			iv.setImageBitmap(bm);
		}
		

	}
	
	public static class ViewHolder {
		ImageView ivCover;
		TextView  TVname;
		TextView  tvNum;
	}

	
	
}
