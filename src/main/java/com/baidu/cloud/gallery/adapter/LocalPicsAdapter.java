/*
 * Grid adapter for local pictures, where each cell is a square GalleryPickerView that shows the
 * selection state of its ImageInfo. A cell's bitmap comes from the shared cache when present.
 * Otherwise the cell shows a default bitmap and a work item is queued on the loader, whose
 * callback moves to the UI thread and checks that the view's tag still names the same file before
 * it shows and caches the result. While hide is set, cells show a progress drawable and nothing is
 * loaded.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.util.List;

public class LocalPicsAdapter extends ImageAdapter {

    private Context mContext;

    private List<ImageInfo> mList;

    private Bitmap mDefaultBitmap;

    private int mPicWidth = 0;


    /**
     * The context must be an Activity, because it is cast here to read the screen width and later
     * to post loader results to the UI thread.
     */
    public LocalPicsAdapter(Context context, List<ImageInfo> list) {
        super();
        mContext = context;
        mList = list;
        mImageLoader = new ImageLoader(context.getApplicationContext());
        int screenWidth = ((Activity)context).getWindowManager()
                .getDefaultDisplay().getWidth();
        int margin = DisplayUtil.dip2px(context, 4);
        // Three columns share the width left after two margins; for example, if dip2px returns 12,
        // a 1080px screen gives (1080 - 24) / 3 = 352px cells.
        mPicWidth = (screenWidth - margin * 2) / 3;
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.album_bg_none);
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
        // The position itself serves as the id, so ids change whenever items shift in the list.
        return position;
    }

    class ViewHolder {
        GalleryPickerView iv;
        ProgressBar progressBar;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.image_layout, null);
            holder.iv = (GalleryPickerView) convertView.findViewById(R.id.img);

            // Cells are made square only when inflated; recycled views keep these params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    mPicWidth, mPicWidth));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GalleryPickerView pickView = holder.iv;
        pickView.setSelectedMode(true);
        final ImageInfo info = mList.get(position);
        pickView.setSelectState(info.isSelected);

        if (info.isInCloud) {
        }

        final String key = info.filePath;

        if (hide) {
            pickView.setImageResource(R.drawable.progress_large_white);
        }else {
            Bitmap bm = mCache.get(key);
            // The tag records which file this view currently shows, so the callback of an earlier
            // load for a recycled view can tell that its result is stale.
            pickView.setTag(key);

            if (bm == null) {
                pickView.setVisibility(View.VISIBLE);
                pickView.setImageBitmap(mDefaultBitmap);


                // The callback posts to the UI thread before it touches the view or the cache.
                ImageLoader.WorkItem item = new ImageLoader.WorkItem(
                        info, pickView, position,new ImageLoader.Callback() {
                    @Override
                    public void onFinished(final Bitmap bm) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String imgTag = (String) pickView.getTag();
                                // only apply if the view still shows this file
                                if (imgTag != null
                                        && imgTag.equals(info.filePath)) {
                                    // A null result leaves the default bitmap in place and caches
                                    // nothing.
                                    if (bm != null) {
                                        pickView.setImageBitmap(bm);
                                        mCache.put(info.filePath, bm);
                                        pickView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });

                    }
                });


                mImageLoader.enQueue(item);
            } else {
                pickView.setVisibility(View.VISIBLE);
                pickView.setImageBitmap(bm);
            }

        }


        return convertView;
    }
}
