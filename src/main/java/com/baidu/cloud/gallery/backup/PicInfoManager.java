/*
 * Thin wrapper that forwards picture info, MD5 upload records and the un-backed-up count to the
 * shared DBHelper instance, keeping only the application context.
 */
package com.baidu.cloud.gallery.backup;

import android.content.Context;

import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.database.DBHelper;

public class PicInfoManager {
    private DBHelper mDB;
    private Context mContext;

    public PicInfoManager(Context context) {
        mContext = context.getApplicationContext();
        mDB = DBHelper.getInstance(context);
    }

    public void insertInfo(ImageInfo info) {
        mDB.insertPicInfo(info);
    }

    public void insetMD5(String md5, int uploadResult) {
        mDB.insertMD5(md5, uploadResult);
    }

    public void insetMD5List(String[] md5s, int uploadResult) {
        mDB.insertMD5List(md5s, uploadResult);
    }

    /**
     * Asks the database with the fixed result value 1, the same kind of value the insert methods
     * take as uploadResult.
     */
    public boolean isUploaded(String md5) {
        return mDB.isUploaded(md5, 1);
    }

    public int getUnbackupedNum() {
        return mDB.getUnbackupedNum();
    }

}
