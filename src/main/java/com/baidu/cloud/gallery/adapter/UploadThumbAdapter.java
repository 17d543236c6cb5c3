/*
 * Shows upload candidates in a three-column grid of selectable thumbnails, each with a progress
 * spinner. getView reuses cells through a ViewHolder, draws the selection state, and either shows
 * a cached bitmap or shows the spinner and queues a load on the ImageLoader. When a load finishes,
 * the result is applied on the UI thread only if the cell's tag still holds that picture's key.
 * The bitmap is cached at that same point, so results for recycled cells are dropped. The
 * constructor casts the context to Activity, and so does the load callback.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.util.List;

public class UploadThumbAdapter extends  ImageAdapter {

    private Context mContext;
    private List<PicInfo> mList;
    private int mPicWidth;
    public UploadThumbAdapter(Context cx,List<PicInfo> list){
        mContext = cx;
        mList = list;
        mImageLoader =  new ImageLoader(cx.getApplicationContext());
        int screenWidth = ((Activity)cx).getWindowManager().getDefaultDisplay().getWidth();
        int left = DisplayUtil.dip2px(cx, 2);
        // The width is split into three columns after a margin on each side; for example with a
        // 1080 px screen and a 6 px margin, (1080 - 12) / 3 = 356 px.
        mPicWidth = (screenWidth - left * 2) / 3;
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
        return position;
    }

    class ViewHolder{
         GalleryPickerView iv;
         ProgressBar progressBar;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_thumb, null);
            holder.iv=(GalleryPickerView) convertView.findViewById(R.id.img);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        
      final GalleryPickerView iv=holder.iv;
      // Selection mode is always on here, so every cell shows its check state from
      // info.isSelected.
      iv.setSelectedMode(true);
      final PicInfo info = mList.get(position);
      iv.setSelectState(info.isSelected);
      if (info.isInCloud) {
    	  
      }
      String key = info.getImageCacheKey();
      if(hide){
          // While hide is true, cells show a progress drawable and no load is queued; the tag is
          // not changed.
          iv.setImageResource(R.drawable.progress_large_white);
      }else{
          Bitmap bm = mCache.get(key);

          iv.setTag(key);
          if (bm == null) {
              // The picture stays hidden and the spinner shows until a matching bitmap arrives.
              iv.setVisibility(View.INVISIBLE);
              holder.progressBar.setVisibility(View.VISIBLE);
              final ProgressBar progressBar = holder.progressBar;
              ImageLoader.WorkItem item = new ImageLoader.WorkItem(info, iv, position, new ImageLoader.Callback() {
                  @Override
                  public void onFinished(final Bitmap bm) {
                      ((Activity) mContext).runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              String tag = (String) iv.getTag();
                              if (tag == null || !tag.equals(info.getImageCacheKey())) {
                                  return;
                              } else if (bm != null) {
                                  iv.setImageBitmap(bm);
                                  // The cache is filled only after the stale check passes and the
                                  // bitmap is not null, so results for recycled cells are never
                                  // cached.
                                  mCache.put(info.getImageCacheKey(), bm);
                                  progressBar.setVisibility(View.INVISIBLE);
                                  iv.setVisibility(View.VISIBLE);
                              }

                          }
                      });

                  }
              });
              mImageLoader.enQueue(item);
          }else{
              // On a cache hit the spinner is hidden, because the view may have been recycled from
              // a cell that was still loading.
              holder.progressBar.setVisibility(View.INVISIBLE);
              iv.setVisibility(View.VISIBLE);
              iv.setImageBitmap(bm);
          }
      }
      
        return convertView;
    }
    
}
