/*
 * Builds, stores and edits a whitelist of image album bucket IDs kept in a private
 * SharedPreferences file. On first construction, a background task gathers candidate album names
 * from the DCIM folders and from a fixed name list. It asks MediaStore for the buckets with those
 * display names and stores their IDs, split into a default list and a custom list. A stored flag
 * keeps this task running on each construction until one build commits. The getters read only
 * committed data, so right after a first construction they may run before the task finishes;
 * setCustomWhiteList and removeCustomWhiteAlbum rewrite only the custom list.
 */
package com.baidu.cloud.gallery.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.baiducamera.album.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class WhiteListProvider {

    protected static final String CUSTOM_WHITE_LIST_KEY = "custom_white_list_key";

    protected static final String DEFAULT_WHITE_LIST_KEY = "default_white_list_key";

    /**
     * Name of the preferences file; the other constants are keys inside it.
     */
    protected static final String WHITE_LIST_TABLE_NAME = "white_lists_table";

    protected static final String IS_INIT_DEFAULT_WHITE_LIST = "init_white_list";

    private Context mContext;

    /**
     * Album folder names offered as custom candidates; a name counts only when MediaStore has a
     * bucket with that display name.
     */
    private static final String[] CUSTOM_WHITE_LIST_ALBUM_NAME = new String[] {
        "MTTT", "MTXX", "DECOPIC", "DECOPIC_ORIGINAL", "FotolrPS", "Cymera", "SpyPhoto",
        "Photaf", "instagram", "LINEcamera", "vida", "flickr", "myphotos", "Download", "相机照片",
        "weibo_filter", "photo", "Path", "百度相册", "photowonder", "163photo", "Screenshots", "截屏",
        "screen_cap", "BaiduCamera","100ANDRO","100AVIARY","100LGDSC","100MEDIA","100VIGNE",
        "BaiduNetdisk","Camera","DCIM","downloads","Facebook","NaverCamera","Pictures","PowerCam",
        "PuddingCamera","QQ_Images","QQ_Screenshot","QQfile_recv","QzonePic","ScreenCapture","Snapseed",
        "tieba","UCam","百度魔拍","图片","照片"
    };

    public WhiteListProvider(Context context) {
        mContext = context;
        init(context);
    }

    private void init(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(WHITE_LIST_TABLE_NAME,
                Context.MODE_PRIVATE);
        boolean isInit = sp.getBoolean(IS_INIT_DEFAULT_WHITE_LIST, false);
        // The flag is set only after the lists commit, so a failed query or write leaves it false
        // and the build runs again on the next construction.
        if (!isInit) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    long start = System.currentTimeMillis();
                    try {
                        ArrayList<String> defaultList = initDefaultWhiteList();
                        ArrayList<String> customList = initCustomWhiteList();

                        if (defaultList == null && customList == null) {
                            return null;
                        } else {
                            // Custom names come first, then DCIM names; the list is never empty
                            // because the fixed name array has entries.
                            ArrayList<String> allList = new ArrayList<String>(customList);
                            allList.addAll(defaultList);
                            // album names are passed as selection arguments
                            List<String> whereArgs = new ArrayList<String>();
                            StringBuilder sb = new StringBuilder(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                                    + "=?");
                            // The first name is bound twice, once for the opening placeholder and
                            // once in the loop, which keeps one argument per placeholder: n names
                            // give n + 1 of each.
                            whereArgs.add(allList.get(0));
                            for (String s : allList) {
                                sb.append(" or " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                                        + "=?");
                                whereArgs.add(s);
                            }
                            final Uri uri_album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendQueryParameter("distinct", "true").build();
                            final String[] ALBUM_KEY = new String[] {
                                MediaStore.Images.ImageColumns.BUCKET_ID,
                                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                            };
                            // The selection is placed inside parentheses in the WHERE clause, so
                            // closing one here and reopening after GROUP BY yields one row per
                            // bucket ID.
                            String where = sb.toString() + ") GROUP BY ("
                                    + MediaStore.Images.ImageColumns.BUCKET_ID;
                            Cursor cursor = MediaStore.Images.Media
                                    .query(mContext.getContentResolver(), uri_album, ALBUM_KEY,
                                            where, whereArgs.toArray(new String[whereArgs.size()]), null);
                            if (cursor == null || cursor.isClosed()) {
                                return null;
                            }
                            List<String> defaultWhiteList = new ArrayList<String>();
                            List<String> customWhiteList = new ArrayList<String>();
                            while (cursor.moveToNext()) {
                               // Column 1 is the display name and column 0 the bucket ID, in
                               // ALBUM_KEY order; a name found both in DCIM and in the fixed
                               // array, such as Camera, is filed as default.
                               if (defaultList.contains(cursor.getString(1))) {
                                    defaultWhiteList.add(cursor.getString(0));
                                } else {
                                    customWhiteList.add(cursor.getString(0));
                                }
                            }
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            SharedPreferencesWrapper.putStringSet(editor, DEFAULT_WHITE_LIST_KEY,
                                    defaultWhiteList);
                            SharedPreferencesWrapper.putStringSet(editor, CUSTOM_WHITE_LIST_KEY,
                                    customWhiteList);
                            if (editor.commit()) {
                                sp.edit().putBoolean(IS_INIT_DEFAULT_WHITE_LIST, true).commit();
                            }
                            LogUtils.d("WhiteListProvider", "WhiteListProvider initTask time:"
                                    + (System.currentTimeMillis() - start));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            }.execute();
        }
    }

    public List<String> getCustomWhiteListIds() {
        SharedPreferences sp = mContext.getSharedPreferences(WHITE_LIST_TABLE_NAME,
                Context.MODE_PRIVATE);
        List<String> customWhiteList = SharedPreferencesWrapper.getStringSet(sp,
                CUSTOM_WHITE_LIST_KEY);
        return customWhiteList;
    }

    public List<String> getDefaultWhiteListIds() {
        SharedPreferences sp = mContext.getSharedPreferences(WHITE_LIST_TABLE_NAME,
                Context.MODE_PRIVATE);
        List<String> defaultWhiteList = SharedPreferencesWrapper.getStringSet(sp,
                DEFAULT_WHITE_LIST_KEY);
        return defaultWhiteList;
    }

    public List<String> getAllWhiteListIds() {
        // Default IDs first, then custom IDs.
        List<String> allList = new ArrayList<String>(getDefaultWhiteListIds());
        allList.addAll(getCustomWhiteListIds());
        return allList;
    }

    /**
     * Removes each stored default ID from the caller's list in place before saving, so a saved
     * custom list holds no default ID; a null list changes nothing.
     */
    public void setCustomWhiteList(List<String> list) {
        if (list != null) {
            List<String> defaultList = getDefaultWhiteListIds();
            if (defaultList != null && defaultList.size() > 0) {
                for (String dl : defaultList) {
                    if (list.contains(dl)) {
                        // The loop walks defaultList, not list, so removing from list here does
                        // not disturb the iteration; remove drops only the first occurrence.
                        list.remove(dl);
                    }
                }
            }
            SharedPreferences sp = mContext.getSharedPreferences(WHITE_LIST_TABLE_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            SharedPreferencesWrapper.putStringSet(e, CUSTOM_WHITE_LIST_KEY, list);
            e.commit();
        }
    }

    /**
     * Returns false for an unknown ID without rewriting the preferences; otherwise it saves the
     * shortened list.
     */
    public boolean removeCustomWhiteAlbum(String albumId) {
        boolean remove;
        List<String> list = getCustomWhiteListIds();
        if (list.contains(albumId)) {
            remove = list.remove(albumId);
            setCustomWhiteList(list);
        } else {
            remove = false;
        }
        return remove;
    }

    @SuppressLint("NewApi")
    private ArrayList<String> initDefaultWhiteList() {

        ArrayList<String> defaultWhiteList = new ArrayList<String>();
        // Environment.getExternalStoragePublicDirectory needs API 8, so on older systems the
        // default list is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File file = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (file.exists()) {
                boolean DCIMHasPics = false;
                File[] dirs = file.listFiles();
                for (File f : dirs != null ? dirs : new File[0]) {
                    // Every DCIM subfolder name except thumbnail folders becomes a default name,
                    // whether or not it holds pictures.
                    if (f.isDirectory() && !f.getName().contains(".thumbnails")) {
                        defaultWhiteList.add(f.getName());
                    } else if (f.isFile() && !DCIMHasPics) {
                        if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                            DCIMHasPics = true;
                        } else {
                            DCIMHasPics = false;
                        }
                    }
                }
                if (DCIMHasPics) {
                    // Adds the DCIM folder's own name, so pictures stored directly in it are
                    // covered.
                    defaultWhiteList.add(file.getName());
                }
            }
        }
        return defaultWhiteList;
    }

    private ArrayList<String> initCustomWhiteList() {
        ArrayList<String> customWhiteList = new ArrayList<String>();
        for (String s : CUSTOM_WHITE_LIST_ALBUM_NAME) {
            customWhiteList.add(s);
        }
        return customWhiteList;
    }

    /**
     * Recomputes the candidate names, not bucket IDs, with DCIM names first; it reads no stored
     * state and writes nothing.
     */
    public ArrayList<String> getFirstAllInitWhiteListName() {
        ArrayList<String> list = new ArrayList<String>(initDefaultWhiteList());
        list.addAll(initCustomWhiteList());
        return list;
    }

}
