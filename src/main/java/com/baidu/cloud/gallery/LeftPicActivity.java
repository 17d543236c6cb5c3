/*
 * Shows the upload units stored in the database as a grid of square thumbnails, and lets the user
 * either resume uploading them or pick other photos. onCreate reads the units once into
 * mUploadlist and hands that same list to PicAdapter. PicAdapter decodes thumbnails off the UI
 * thread through an ImageLoader and keeps the results in an in-memory cache keyed by file path.
 * PicItem supplies each bitmap, preferring a JPEG already written to the disk cache and writing
 * one when none exists. Both exit buttons clear the stored upload records and end the activity,
 * and finish stops the loader.
 */
package com.baidu.cloud.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.cloud.gallery.adapter.ImageAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.StatisticUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LeftPicActivity extends ImageActivity implements View.OnClickListener {
    private GridView              mGridView;
    private Button                mBtnBack;
    private Button                mBtnOther;
    private Button                mBtnContinue;
    private List<UploadUnit>      mUploadlist;
    /**
     * Thumbnail edge in pixels, set by the PicAdapter constructor and read by getView and PicItem;
     * it stays 0 when no adapter is built.
     */
    private int                   size;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rechoose_pics);
        findView();
        addListener();

        // From here on the units are held in memory, so clearing the database in onClick does not
        // empty the list already given to the adapter or to the upload manager.
        mUploadlist = DBHelper.getInstance(getApplicationContext()).getUploadUnits(getApplicationContext());
        if(mUploadlist != null) {
            mAdapter = new PicAdapter(mUploadlist);
            mGridView.setAdapter(mAdapter);
        }
    }

    public void findView() {
        mGridView = (GridView)findViewById(R.id.pic_grid);
        mBtnBack = (Button)findViewById(R.id.repics_back_btn);
        mBtnContinue = (Button)findViewById(R.id.continue_btn);
        mBtnOther = (Button)findViewById(R.id.choose_btn);
    }

    public void addListener() {
        mBtnBack.setOnClickListener(this);
        mBtnOther.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == mBtnBack.getId()) {
            finish();
        } else if(v.getId() == mBtnContinue.getId()) {
            UploadManager manager = UploadManager.getInstance(getApplicationContext());
            // The list is handed to the manager before the database rows are deleted below, so the
            // upload screen still receives every unit.
            manager.setUploadList(mUploadlist);
            Intent intent = new Intent(LeftPicActivity.this, UploadMgrActivity.class);
            startActivity(intent);
            DBHelper.getInstance(getApplicationContext()).deletUpload();
            finish();
        } else if(v.getId() == mBtnOther.getId()) {
            Intent intent = new Intent(this, LocalAlbumActivity.class);
            startActivity(intent);
            DBHelper.getInstance(getApplicationContext()).deletUpload();
            ActivityHashMap ah = ActivityHashMap.getInstance();
            // WelcomActivity is reached only when it has registered itself in the shared map; its
            // failed-upload flag is cleared because the user chose to drop the pending units.
            if(ah.get(WelcomActivity.class) != null) {
                ((WelcomActivity)ah.get(WelcomActivity.class)).setCurrentUploadFailFlag(false);
            }
            finish();
        }
    }

    /**
     * The adapter cache is cleared after the base finish, so the image loader is stopped whichever
     * button ends the activity; mAdapter is null when no units were loaded.
     */
    public void finish() {
        super.finish();
        if(mAdapter != null) {
            mAdapter.clearCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
    }

    class PicAdapter extends ImageAdapter {

        private List<UploadUnit> mList;

        public PicAdapter(List<UploadUnit> list) {
            mList = list;
            mImageLoader = new ImageLoader(LeftPicActivity.this
                    .getApplicationContext());

            int width = LeftPicActivity.this.getWindowManager()
                    .getDefaultDisplay().getWidth();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is split into three columns after removing the horizontal gaps, which are
            // 4 times 4 dp converted by density. For a 720 px wide screen at density 2.0, (720 -
            // 32) / 3 = 229.33, cast down to 229.
            size = (int)((width - dm.density * 4 * 4) / 3);
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are square ImageViews of size by size; recycled cells keep their layout
            // and only get new content.
            if (convertView == null) {
                ImageView iv = new ImageView(LeftPicActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView = iv;
            }

            // When hide is set the cell is blanked instead of loading a bitmap.
            if (hide) {
                ((ImageView)convertView).setImageBitmap(null);
            } else {
                setImageContent((ImageView)convertView, position);
            }
            return convertView;
        }

        @Override
        public void clearCache() {
            // Notifying the grid after stopping the loader makes the visible cells rebind against
            // the cleared state.
            mImageLoader.clear(0, 0);
            mImageLoader.ternimate();
            this.notifyDataSetChanged();
        }

        public void setImageContent(final ImageView iv, int position) {
            final UploadUnit info = mList.get(position);
            Bitmap bm = mCache.get(info.mFilePath);
            // The path tag marks which unit the view currently shows; a recycled view gets a new
            // tag before its old load finishes.
            iv.setTag(info.mFilePath);
            if (bm == null) {
                iv.setImageResource(R.drawable.pic_bg_loading);
                ImageLoader.WorkItem item = new ImageLoader.WorkItem(new PicItem(info), iv, position,
                        new ImageLoader.Callback() {
                            @Override
                            public void onFinished(final Bitmap bm) {
                                // The loader's callback is not assumed to be on the UI thread, so
                                // the view is touched only inside runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String tag = (String)iv.getTag();
                                        // A finished bitmap is cached and shown only if the view
                                        // still carries the same path and decoding succeeded.
                                        // Otherwise the result is dropped, so a scrolled cell does
                                        // not show another unit's picture.
                                        if (tag != null
                                                && tag.equals(info.mFilePath)
                                                && bm != null) {
                                            mCache.put(info.mFilePath, bm);
                                            iv.setImageBitmap(bm);
                                        }
                                    }
                                });
                            }
                        });
                mImageLoader.enQueue(item);
            } else {
                iv.setImageBitmap(bm);
            }
        }
    }

    /**
     * Image wrapper that lets the ImageLoader decode a thumbnail for one upload unit; its cancle
     * method is empty.
     */
    class PicItem extends Image {

        private UploadUnit mUnit;

        public PicItem(UploadUnit unit) {
            mUnit = unit;
        }

        @Override
        public void cancle() {
        }

        @Override
        public Bitmap getThumbBitmap(Context context) {
            String filePath = mUnit.mFilePath;
            // Each source path maps to a file in the disk cache, which is reused on later loads
            // once it has been written.
            String cachePath = Directories.getCachedFilePath(filePath);

            File file = new File(cachePath);
            Bitmap bm = null;
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(cachePath);
            } else {
                // Decodes at the grid cell size, so size must already be set; this holds because
                // the adapter constructor runs before any PicItem is created.
                bm = BitmapUtils.getAlbumThumb(context, filePath, size, size);
                if (bm != null) {
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(file);
                        // Written as JPEG at quality 90 to the cache path; if the file cannot be
                        // opened the error is only printed and the bitmap is still returned.
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bm;
        }
    }
}
