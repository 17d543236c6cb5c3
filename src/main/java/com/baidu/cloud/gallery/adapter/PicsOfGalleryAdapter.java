/*
 * Backs a four-column picture grid: getView recycles each cell through a ViewHolder, shows a
 * cached thumbnail when the shared cache has one, and otherwise queues a load on the ImageLoader.
 * When a load finishes, the bitmap is cached and then set on the UI thread only if the cell still
 * shows the same picture. Selection mode (setOperationMode) and the current mode (setCurrentMode)
 * change how cells are drawn, so callers set them before the grid next refreshes. clearCache
 * raises the inherited hide flag, so the next refresh draws blank cells and pending load tasks are
 * dropped.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.util.List;

public class PicsOfGalleryAdapter  extends ImageAdapter {
    private final int THREADS_NUM = 2;
    public static final int Normal=0;
    /**
     * These mode values reuse the ids of the bottom-bar buttons, so a mode compares directly with
     * the id of a button.
     */
    public final static int Del = R.id.btn_bottom_del;
    public final static int Move = R.id.btn_bottom_move;
    public final static int Local_Upload = R.id.btn_bottom_next_step;
    public final static int Update_permission= R.id.btn_bottom_update_permission;
    private Context mContext;
    private List<PicInfo> mPicList;
    private ImageLoader mImageLoader;
    private GridView mGridView;
    private boolean mOperation;
    private int mScrollState;
    private int mLastIndex = -1;
    /**
     * -1 means no bottom spacer; any other value is the spacer height in pixels for the last cell.
     */
    private int lastCellBottomHolderHeight = -1;
    private int mCurrentMode = Normal;
    private int mPrevScrollState;
    private boolean mIsIdle = true;
    private int mPicWidth;

    public PicsOfGalleryAdapter(List<PicInfo> list, Context cx, GridView gv){
         mPicList = list;
         mContext = cx;
         mGridView = gv;
         mImageLoader=new ImageLoader(mContext);
        int mImageThumbSpacing = cx.getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);
        Display display = ((WindowManager) cx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Four columns leave five gaps, counting both edges; for example a 1080 px display with 8
        // px spacing gives (1080 - 40) / 4 = 260 px per picture.
        mPicWidth = (display.getWidth() - mImageThumbSpacing * 5) / 4;
    }

    public void setLastCellBottomHolderHeight(int lastCellBottomHolderHeight) {
        this.lastCellBottomHolderHeight = lastCellBottomHolderHeight;
    }

    @Override
    public int getCount() {
        return mPicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        public GalleryPickerView iv;
        public View holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_image_layout, null);
            holder.iv=(GalleryPickerView) convertView.findViewById(R.id.img);
            holder.holder = convertView.findViewById(R.id.holder_bottom);
            // Width and height are both mPicWidth, so every thumbnail is square; this is done once
            // per newly inflated cell.
            holder.iv.setLayoutParams(new LinearLayout.LayoutParams(mPicWidth,mPicWidth));
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // Only the last cell shows the spacer, and only after a height has been set. Any other
        // cell hides it, because a recycled view may have been the last cell before.
        if (lastCellBottomHolderHeight != -1 && position == getCount() - 1) {
            if (holder.holder.getVisibility() != View.VISIBLE) {
                holder.holder.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.holder.getLayoutParams();
            lp.height = lastCellBottomHolderHeight;
            holder.holder.setLayoutParams(lp);
        } else {
            if (holder.holder.getVisibility() == View.VISIBLE) {
                holder.holder.setVisibility(View.GONE);
            }
        }

        final PicInfo info = mPicList.get(position);
        String key = info.getImageCacheKey();
        GalleryPickerView iv = holder.iv;
        // mCache is the cache inherited from ImageAdapter, looked up by the picture's cache key.
        Bitmap bm = mCache.get(key);
        iv.setSelectedMode(mOperation);
        // drawSelectIcon changes the view only in operation mode, so outside that mode a cell
        // keeps whatever select state it had before.
        drawSelectIcon(info.isSelected,iv);
        // 修改权限模式下锁定 scope 为 0 的图片
       if(mCurrentMode == Update_permission && info.scope == 0){
           iv.setLocked(true);
       }else{
           iv.setLocked(false);
       }
        // While hide is true, the tag is cleared and nothing is queued, so no pending callback can
        // draw into this cell.
        if(hide){
            iv.setTag(null);
            iv.setImageBitmap(null);
        }else{

        // The key in the view's tag lets the callback detect that the view has been recycled for
        // another picture.
        iv.setTag(key);
        if(bm==null){
            iv.setImageBitmap(null);
            {
            	ImageLoader.WorkItem item = new ImageLoader.WorkItem(info,iv,
                    position, new ImageLoader.Callback() {
                        @Override
                        public void onFinished(final Bitmap bm) {
                        	// This runs on the loader's thread before the stale check, so a
                        	// finished bitmap is cached even when its cell now shows a different
                        	// picture.
                        	mCache.put(info.getImageCacheKey(), bm);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String tag = (String) iv.getTag();
                                    // The cell is stale if its tag is null (hidden) or holds
                                    // another picture's key; the bitmap is then not drawn.
                                    if (tag == null || !tag.equals(info.getImageCacheKey())) {
                                        return;
                                    } else if (bm != null) {
                                        iv.setImageBitmap(bm);
                                        LogUtils.d("sohu","url:"+info.mCurrentLoadUrl);
                                        if (!info.isLocal && TextUtils.isEmpty(info.mCurrentLoadUrl)) {
                                        }
                                    }

                                }
                            });

                        }
                });
            mImageLoader.enQueue(item);
            }
            
        }else{
            // A cached hit sets the bitmap right away, with no load queued.
            iv.setVisibility(View.VISIBLE);
            iv.setImageBitmap(bm);
        }
        }
        
        return convertView;
    }

    public void setOperationMode(boolean value){
        mOperation = value;
    }
    
    public boolean isOperationMode(){
        return mOperation;
    }

    private void drawSelectIcon(boolean select, GalleryPickerView v){
        if(mOperation){
            v.setSelectedMode(mOperation);
            v.setSelectStateNotInvalidate(select);
        }
    }

    @Override
    public void ternimate(){
        mImageLoader.ternimate();
    }

    @Override
    public void clearCache() {
        // Setting hide before notifyDataSetChanged makes the redraw blank every cell; then
        // clearTask drops any queued loads.
        hide = true;
        notifyDataSetChanged();
        mImageLoader.clearTask();
    }

    public void setCurrentMode(int value){
        mCurrentMode = value;
    }

    public int getCurrentMode(){
        return mCurrentMode;
    }
}
