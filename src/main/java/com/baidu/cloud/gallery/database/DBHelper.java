/*
 * Keeps the gallery's local SQLite database: one shared helper creates five tables and offers
 * synchronized read and write methods over them. Two tables with the same columns, pic_info and
 * backup_pic_info, record images by md5, user_id, path and an is_backuped flag. Callers insert
 * rows, later flip the flag or update rows by md5 and user, and query what is still at 0. The md5
 * table stores md5 and type pairs for membership checks. The upload and group_album_upload tables
 * hold pending upload entries that are written as a batch, read back into upload units, and
 * deleted by path or all at once. Most methods close the database when done, so each call reopens
 * it through getReadableDatabase or getWritableDatabase.
 */
package com.baidu.cloud.gallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.RetriveMD5Response;
import com.baidu.cloud.gallery.upload.GroupAlbumUploadUnit;
import com.baidu.cloud.gallery.upload.UploadUnit;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from getInstance, so every caller shares one helper, and its synchronized
 * methods all lock that same object and run one at a time.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DBHelper sInstance;

    /**
     * Keeps the application context rather than the caller's, so a passed-in Activity is not held
     * by the static instance. The name, factory and version handed to the constructor are not
     * used.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext(), null, null, 3);
        }
        return sInstance;
    }

    /**
     * Ignores its arguments: the file is always cloud_gallery, and the schema version is
     * SqliteContants.DB_VERSION. SQLiteOpenHelper compares that version with the stored one to
     * choose between onCreate and onUpgrade.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "cloud_gallery", null, SqliteContants.DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. pic_info and backup_pic_info share one
     * column layout, so ImageInfo fields map onto either table the same way.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pic_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "data TEXT," +
                "is_backuped INTEGER," +
                "original_id INTEGER," +
                "modified_time LONG," +
                "bucket_name TEXT," +
                "bucket_id TEXT," +
                "user_id TEXT," +
                "sid TEXT," +
                "md5 TEXT" +
                ");");
        
        // Rows are not unique: the same md5 and type may be stored more than once, and lookups
        // only test whether any match exists.
        db.execSQL("CREATE TABLE md5 (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "md5 TEXT," +
                "type INTEGER" +
                ");");
        
        // Holds pending uploads. Single-row deletes use path as the key, though the column has no
        // unique constraint.
        db.execSQL("CREATE TABLE upload(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +
                "album_id TEXT," +
                "permission INTEGER," +
                "source TEXT" +
                ");");
        // IF NOT EXISTS matches the statement in onUpgrade, so both a fresh install and an upgrade
        // yield the same table.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_album_upload(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +
                "album_id TEXT," +
                "post_id TEXT," +
                "batch_id TEXT," +
                "Oid TEXT," +
                "permission INTEGER," +
                "source TEXT" +
                ");");

        db.execSQL("CREATE TABLE backup_pic_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "data TEXT," +
                "is_backuped INTEGER," +
                "original_id INTEGER," +
                "modified_time LONG," +
                "bucket_name TEXT," +
                "bucket_id TEXT," +
                "user_id TEXT," +
                "sid TEXT," +
                "md5 TEXT" +
                ");");
    }

    /**
     * Only adds group_album_upload when it is missing. The other tables and their rows are left as
     * they are, whatever oldVersion and newVersion are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS group_album_upload(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +
                "album_id TEXT," +
                "post_id TEXT," +
                "batch_id TEXT," +
                "Oid TEXT," +
                "permission INTEGER," +
                "source TEXT" +
                ");");
    }


    /**
     * Each unit becomes one row. The source column is always the device model from Build.MODEL,
     * not a value taken from the unit.
     */
    public synchronized void insertGroupAlbumUploadPic(List<GroupAlbumUploadUnit> list) {
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues is reused across the loop. Every key is put again for each unit, so a
        // row never carries over values from the previous unit.
        ContentValues cv = new ContentValues();

        LogUtils.d(TAG,"22222 table insertGroupAlbumUploadPic ");
        for (GroupAlbumUploadUnit unit : list) {
            cv.put("path", unit.mFilePath);
            cv.put("album_id", unit.mAlbumId);
            cv.put("permission", unit.mPermission);
            cv.put("source", android.os.Build.MODEL);
            cv.put("post_id", unit.post_id);
            cv.put("batch_id", unit.batch_id);
            cv.put("Oid", unit.oid);

            db.insert("group_album_upload", null, cv);
        }
        // Closing here means the next call reopens the database.
        db.close();
    }



    /**
     * Counts rows by stepping through the cursor, so the result equals the table's row count, and
     * 0 when it is empty. No filter is applied and the context is not used.
     */
    public int getFailedGroupAlbumUploadUnitsNum(Context c) {
        int count = 0;
        String[] columns = new String[] {"path", "album_id", "permission", "post_id", "batch_id", "Oid", "source"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("group_album_upload", columns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<GroupAlbumUploadUnit> list = new ArrayList<GroupAlbumUploadUnit>();
            do {
                count ++;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }
    /**
     * Rebuilds one unit for every queued row, in the order the query returns them. Each unit gets
     * the current NetworkHolder.token rather than any stored token. Returns null, not an empty
     * list, when the table is empty. The source column is read but not passed to the unit.
     */
    public List<GroupAlbumUploadUnit> getGroupAlbumUploadUnits(Context c) {
        int count = 0;
        String[] columns = new String[] {"path", "album_id", "permission", "post_id", "batch_id", "Oid", "source"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("group_album_upload", columns, null, null, null, null, null);
        List<GroupAlbumUploadUnit> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            list = new ArrayList<GroupAlbumUploadUnit>();
            do {
                // Indices follow the columns array: 0 path, 1 album_id, 2 permission, 3 post_id, 4
                // batch_id, 5 Oid, 6 source.
                String path = cursor.getString(0);
                String album_id = cursor.getString(1);
                int permission = cursor.getInt(2);
                String post_id = cursor.getString(3);
                String batch_id = cursor.getString(4);
                String oid = cursor.getString(5);

                String source = cursor.getString(6);
                GroupAlbumUploadUnit unit = new GroupAlbumUploadUnit(path,
                        permission, album_id, NetworkHolder.token, c,post_id,batch_id,oid);
                list.add(unit);
                count ++;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    /**
     * Removes all queued group uploads.
     */
    public synchronized void deletGroupAlbumUpload() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("group_album_upload", null, null);
        db.close();
    }
    /**
     * Deletes every row whose path equals the argument, so duplicate entries for one file are
     * removed together.
     */
    public synchronized void deleteGroupUploadRow(String path) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = "path =? ";
        db.delete("group_album_upload", selection, new String[] {path});
        db.close();
    }

    /**
     * Uses the same per-unit row layout as the group version, without the post, batch or Oid
     * columns; source is again Build.MODEL.
     */
    public synchronized void insertUploadPic(List<UploadUnit> list) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        for (UploadUnit unit : list) {
            cv.put("path", unit.mFilePath);
            cv.put("album_id", unit.mAlbumId);
            cv.put("permission", unit.mPermission);
            cv.put("source", android.os.Build.MODEL);

            db.insert("upload", null, cv);
        }

        db.close();
    }

    /**
     * Returns null when the upload table is empty. Unlike the group version, the stored source is
     * passed into each UploadUnit, with false and null fixed for the remaining arguments.
     */
    public synchronized List<UploadUnit> getUploadUnits(Context c) {
        String[] columns = new String[] {"path", "album_id", "permission", "source"};
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("upload", columns, null, null, null, null, null);
        List<UploadUnit> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            list = new ArrayList<UploadUnit>();
            do {
                String path = cursor.getString(0);
                String album_id = cursor.getString(1);
                int permission = cursor.getInt(2);
                String source = cursor.getString(3);
                UploadUnit unit = new UploadUnit(path, source,
                        permission, album_id, NetworkHolder.token, false, c, null);
                list.add(unit);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Clears the whole upload queue.
     */
    public synchronized void deletUpload() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("upload", null, null);
        db.close();
    }
    /**
     * Removes each upload row whose path matches, including duplicates.
     */
    public synchronized void deleteUploadRow(String path) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = "path =? ";
        db.delete("upload", selection, new String[] {path});
        db.close();
    }


    /**
     * Looks up the sid stored in pic_info for an md5 under one user, returning null when no row
     * matches. When several rows match it returns the first row's sid, and with no ORDER BY
     * nothing fixes which row comes first. Index 2 is sid per the columns array.
     */
    public synchronized String getUploadedSid(String md5, String userSid) {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[] {"md5", "user_id", "sid"};

        String selection = "md5=? AND user_id =? ";
        Cursor cursor = db.query("pic_info", columns, selection,
                new String[] {md5, userSid}, null, null, null);
        String ret = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getString(2);
            cursor.close();
        }else {
            cursor.close();
        }
        return ret;
    }

    /**
     * Writes one pic_info row from the ImageInfo fields, storing isBackuped as 1 or 0; original_id
     * takes info.id.
     */
    public synchronized void insertPicInfo(ImageInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("bucket_name", info.bucketName);
        values.put("data", info.filePath);
        values.put("is_backuped", info.isBackuped ? 1 : 0);
        values.put("md5", info.md5);
        values.put("modified_time", info.modifiedTime);
        values.put("bucket_id", info.bucketId);
        values.put("original_id", info.id);
        values.put("user_id", info.userSid);
        values.put("sid", info.sid);

        db.insert("pic_info", null, values);
        db.close();

    }

    /**
     * Inserts the whole list inside one transaction, which commits once instead of once per row.
     * If an exception escapes the loop, setTransactionSuccessful is skipped, endTransaction in
     * finally rolls back every row, and the method returns false. SQLiteDatabase.insert reports a
     * failed row by returning -1 rather than throwing, so such a row alone does not abort the
     * batch.
     */
    public synchronized boolean insertPicInfo(List<ImageInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageInfo info : list) {
                ContentValues values = new ContentValues();

                values.put("bucket_name", info.bucketName);
                values.put("data", info.filePath);
                values.put("is_backuped", info.isBackuped ? 1 : 0);
                values.put("md5", info.md5);
                values.put("modified_time", info.modifiedTime);
                values.put("bucket_id", info.bucketId);
                values.put("original_id", info.id);
                values.put("user_id", info.userSid);
                values.put("sid", info.sid);


                db.insert("pic_info", null, values);

            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            return false;
        }finally {
            // Runs on both paths: it commits if setTransactionSuccessful was reached and rolls
            // back otherwise, then the database is closed.
            db.endTransaction();
            db.close();
        }
        return true;
    }


    /**
     * Writes one backup_pic_info row for the image, storing isBackuped as 1 or 0.
     */
    public synchronized void insertBackupPicInfo(ImageInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("bucket_id", info.bucketId);
        values.put("data", info.filePath);
        values.put("is_backuped", info.isBackuped ? 1 : 0);
        values.put("md5", info.md5);
        values.put("modified_time", info.modifiedTime);
        values.put("bucket_id", info.bucketId);
        values.put("original_id", info.id);
        values.put("user_id", info.userSid);

        db.insert("backup_pic_info", null, values);
        db.close();
    }


    /**
     * Deletes every pic_info row for this user and md5.
     */
    public synchronized void deletPicInfo(String user_id, String md5) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = "user_id =? AND md5 =? ";
        String[] args = new String[] {user_id, md5};
        db.delete("pic_info", selection, args);

        db.close();
    }

    /**
     * Returns this bucket's images that are not backed up yet, newest modified_time first, or null
     * when there are none. bucketName comes from the argument. isBackuped is set false because the
     * query only matches is_backuped 0. Column 0 is fetched but not read.
     */
    public synchronized List<ImageInfo> getAlbumPics(String bucket_name) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "bucket_name",
                "data",
                "md5",
                "original_id",
        };

        String selection = "bucket_name =? AND is_backuped =? ";
        Cursor cursor = db.query("pic_info", projections, selection,
                new String[] {bucket_name, "0"}, null, null, "modified_time DESC");
        List<ImageInfo> listImages = null;
        if (cursor.getCount() > 0) {
            listImages = new ArrayList<ImageInfo>();
            cursor.moveToFirst();
            do {
                ImageInfo info =  new ImageInfo();
                info.bucketName = bucket_name;
                info.filePath = cursor.getString(1);
                info.isBackuped = false;
                info.md5 = cursor.getString(2);
                info.id = cursor.getInt(3);
                listImages.add(info);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listImages;
    }

    /**
     * Counts pic_info rows with is_backuped 0 across all users and buckets. Only md5 is projected
     * because only the count is used.
     */
    public synchronized int getUnbackupedNum() {
        SQLiteDatabase db = getReadableDatabase();
        String selection = "is_backuped =? ";
        Cursor cursor = db.query("pic_info", new String[] {"md5"}, selection, new String[]{"0"},
                null, null, null);
        int num = cursor.getCount();
        cursor.close();
        return num;
    }

    /**
     * Reads backup_pic_info, not pic_info, for the current NetworkHolder.user_sid. It keeps only
     * rows with is_backuped 0 that lie in any of the given buckets, and returns null when nothing
     * matches. bucketId is not set on the returned items.
     */
    public synchronized List<ImageInfo> getUnbackedPics(String[] bucket_ids) {
        String[] projections = new String[] {
                "bucket_name",
                "data",
                "md5",
                "is_backuped",
                "bucket_id",
                "original_id",
                "user_id",
        };

        // One "bucket_id =?" per bucket, joined with OR; the trailing OR is cut off below
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for (String id : bucket_ids) {
            sb.append("bucket_id =?  OR ");
        }
        int or_pos = sb.lastIndexOf("OR");

        // For bucket_ids {"a", "b"} the buffer is "(bucket_id =?  OR bucket_id =?  OR ".
        // lastIndexOf finds the last OR, and cutting at or_pos - 1 also drops the space before it.
        // The result is "(bucket_id =?  OR bucket_id =? )AND is_backuped =? AND user_id =? ".
        String selection = sb.substring(0,or_pos -1) + ")AND is_backuped =? AND user_id =? ";
        // Placeholders are bound in order: one per bucket id, then the is_backuped value, then the
        // user; for {"a", "b"} the array is {"a", "b", "0", user_sid}.
        String[] args = new String[bucket_ids.length + 2];
        for (int i = 0 ; i < bucket_ids.length ; i ++) {
            args[i] = bucket_ids[i];
        }
        args[bucket_ids.length] = "0";
        // Concatenating with "" makes the argument a String; a null user_sid becomes the text
        // null.
        args[bucket_ids.length + 1] = "" + NetworkHolder.user_sid;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("backup_pic_info", projections, selection,
                args, null, null, null);
        List<ImageInfo> listImages = null;
        if (cursor.getCount() > 0) {
            listImages = new ArrayList<ImageInfo>();
            cursor.moveToFirst();
            do {
                ImageInfo info =  new ImageInfo();
                info.bucketName = cursor.getString(0);
                info.filePath = cursor.getString(1);
                info.isBackuped = false;
                info.md5 = cursor.getString(2);
                // Index 5 is original_id in the projection; indices 3, 4 and 6 are fetched but not
                // read.
                info.id = cursor.getInt(5);
                listImages.add(info);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listImages;
    }

    /**
     * Marks every pic_info row with this file path as backed up, whatever its user_id.
     */
    public synchronized void updateBackuped(String filePath) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_backuped", 1);

        String where = "data=?";
        db.update("pic_info", values, where, new String[] {filePath});
        db.close();

        LogUtils.d(TAG, "set backuped");
    }

    /**
     * Works on backup_pic_info and limits the update to rows of the current
     * NetworkHolder.user_sid.
     */
    public synchronized void updateMD5Backuped(String md5) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_backuped", 1);

        String where = "md5=? AND user_id =?";
        db.update("backup_pic_info", values, where,
                new String[] {md5, NetworkHolder.user_sid});
        db.close();

        LogUtils.d(TAG, "set backuped");
    }


    /**
     * Updates the user's pic_info rows that share info.md5, writing the info's path, bucket, flag
     * and time. bucket_name, original_id and user_id are left as stored.
     */
    public synchronized void updatePicInfo(ImageInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bucket_id", info.bucketId);
        values.put("data", info.filePath);
        values.put("is_backuped", info.isBackuped ? 1 : 0);
        values.put("md5", info.md5);
        values.put("modified_time", info.modifiedTime);

        // An empty or null sid leaves the stored sid in place instead of blanking it.
        if (!TextUtils.isEmpty(info.sid)) {
            values.put("sid", info.sid);
        }
        String where = "md5=? AND user_id =?";
        db.update("pic_info", values, where,
                new String[] {info.md5, info.userSid});
        db.close();
    }

    /**
     * Applies the same update as updatePicInfo to backup_pic_info, with the same rule for an empty
     * sid.
     */
    public synchronized void updateBackupPicInfo(ImageInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bucket_id", info.bucketId);
        values.put("data", info.filePath);
        values.put("is_backuped", info.isBackuped ? 1 : 0);
        values.put("md5", info.md5);
        values.put("modified_time", info.modifiedTime);

        if (!TextUtils.isEmpty(info.sid)) {
            values.put("sid", info.sid);
        }
        String where = "md5=? AND user_id =?";
        db.update("backup_pic_info", values, where,
                new String[] {info.md5, info.userSid});
        db.close();
    }


    /**
     * Returns true when any md5 row has this md5 and type. The type is bound as its decimal text,
     * so 2 becomes "2", and SQLite compares that text against the INTEGER column through the
     * column's affinity.
     */
    public synchronized boolean isUploaded(String md5, int type) {
        SQLiteDatabase db = getReadableDatabase();
        String selection = "md5=? AND type =? ";
        Cursor cursor = db.query("md5", null, selection,
                new String[] {md5, "" + type}, null, null, null);
        boolean ret =  cursor.getCount() > 0;
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Adds one md5 and type row without checking for an existing one, so repeated calls store
     * duplicates. isUploaded is unaffected, since it only tests for any match.
     */
    public synchronized void insertMD5(String md5, int type) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put("md5", md5);
        value.put("type", type);

        db.insert("md5", null, value);

        db.close();
    }

    /**
     * Inserts each md5 as its own statement with no surrounding transaction, so every row is
     * committed on its own.
     */
    public synchronized void insertMD5List(final String[] md5List, final int type) {
        SQLiteDatabase db = getWritableDatabase();
        for (String md5 : md5List) {
            ContentValues value = new ContentValues();
            value.put("md5", md5);
            value.put("type", type);
            db.insert("md5", null, value);
        }
        db.close();
    }

    /**
     * Records a server md5 and sid pair as a backed-up pic_info row with no path, bucket or time.
     * isExisted and getUploadedSid can find such a row, but getAlbumPics, which needs is_backuped
     * 0, never returns it.
     */
    public synchronized void insertMD5(String userSid, RetriveMD5Response.Md5SidPair pair) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userSid);
        values.put("sid", pair.sid);
        values.put("is_backuped", 1);
        values.put("md5", pair.md5);

        db.insert("pic_info", null, values);
        db.close();
    }

    /**
     * Adds the backup_pic_info counterpart of the pair insert, storing only the user, the md5 and
     * is_backuped 1; the pair's sid is not written.
     */
    public synchronized void insertBackupMD5(String userSid, RetriveMD5Response.Md5SidPair pair) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userSid);
        values.put("is_backuped", 1);
        values.put("md5", pair.md5);

        db.insert("backup_pic_info", null, values);
        db.close();
    }


    /**
     * Returns true only when a pic_info row matches all three of user, md5 and sid.
     */
    public synchronized boolean isExisted(String userSid, String md5, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "md5",
                "sid",
        };
        String selection = "user_id =? AND md5 =? AND sid =? ";
        Cursor cursor = db.query("pic_info", projections, selection,
                new String[] {userSid, md5, sid}, null, null, null);
        boolean ret = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Checks backup_pic_info by user and md5 only; the sid argument is not used in the query.
     */
    public synchronized boolean isBackupExisted(String userSid, String md5, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "md5",
        };
        String selection = "user_id =? AND md5 =? ";
        Cursor cursor = db.query("backup_pic_info", projections, selection,
                new String[] {userSid, md5}, null, null, null);
        boolean ret = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Returns true only when the user's backup_pic_info row for this md5 exists with is_backuped
     * 0. A missing row gives false, the same as a backed-up one, and sid is not used.
     */
    public synchronized boolean isNotBackuped(String userSid, String md5, String sid) {
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "md5",
                "is_backuped",
        };
        String selection = "user_id =? AND md5 =? AND is_backuped =? ";
        Cursor cursor = db.query("backup_pic_info", projections, selection,
                new String[] {userSid, md5, "0"}, null, null, null);
        boolean ret = cursor.getCount() > 0;
        LogUtils.d(TAG, "not backuped:" + ret);
        cursor.close();
        db.close();
        return ret;
    }


    /**
     * Returns the user's pic_info rows in one bucket, or null when either argument is null or
     * nothing matches. Each item's bucketName receives the bucket_id value, and isBackuped is set
     * true without reading the column.
     */
    public synchronized List<ImageInfo> getPicsWhoHasUploaded(String userSid, String bucket_id) {
        if (bucket_id == null || userSid == null)
            return null;
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "bucket_name",
                "data",
                "md5",
                "original_id",
        };

        String selection = "user_id =? AND bucket_id =? ";
        Cursor cursor = db.query("pic_info", projections, selection,
                new String[] {userSid, bucket_id}, null, null, null);
        List<ImageInfo> listImages = null;
        if (cursor.getCount() > 0) {
            listImages = new ArrayList<ImageInfo>();
            cursor.moveToFirst();
            do {
                ImageInfo info =  new ImageInfo();
                info.bucketName = bucket_id;
                info.filePath = cursor.getString(1);
                info.isBackuped = true;
                info.md5 = cursor.getString(2);
                info.id = cursor.getInt(3);
                listImages.add(info);
                LogUtils.d(TAG, "pic path is " + info.filePath);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // A close failure that surfaces as AndroidRuntimeException is printed and swallowed, so
        // the list is still returned.
        try {
            if (db != null) {
                db.close();
            }
        }catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
        return listImages;
    }

    /**
     * Returns true when pic_info has a row for this user with exactly this path. Null arguments
     * give false without opening the database.
     */
    public synchronized boolean isLocalExisted(String userSid, String filePath) {
        boolean ret = false;
        if (filePath == null || userSid == null)
            return ret;
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "data",
        };

        String selection = "user_id =? AND data =? ";
        Cursor cursor = db.query("pic_info", projections, selection,
                new String[] {userSid, filePath}, null, null, null);
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        try {
            if (db != null) {
                db.close();
            }
        }catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches pic_info on user and md5 only; a null md5 returns false before any query runs.
     */
    public synchronized boolean isExisted(String userSid, String md5) {
        boolean ret = false;
        if (md5 == null)
            return ret;
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "md5",
        };

        String selection = "user_id =? AND md5 =? ";
        Cursor cursor = db.query("pic_info", projections, selection,
                new String[] {userSid, md5}, null, null, null);
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Runs the same check against backup_pic_info, returning false when either argument is null.
     */
    public synchronized boolean isBackupedExisted(String userSid, String md5) {
        boolean ret = false;
        if (md5 == null || userSid == null) {
            return ret;
        }
        SQLiteDatabase db = getReadableDatabase();
        String[] projections = new String[] {
                "user_id",
                "md5",
        };

        String selection = "user_id =? AND md5 =? ";
        Cursor cursor = db.query("backup_pic_info", projections, selection,
                new String[] {userSid, md5}, null, null, null);
        if (cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Marks each listed image backed up in pic_info and writes its path, bucket and time into the
     * row, all in one transaction. Rows are matched by the item's md5 under the current
     * NetworkHolder.user_sid, not item.userSid. Returns false and rolls back if an exception
     * escapes the loop.
     */
    public synchronized boolean updatePicsByMd5(List<ImageInfo> listImages) {
        String table = "pic_info";
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageInfo item : listImages) {

                // Items without an md5 cannot be matched, so they are skipped and left unchanged.
                if (TextUtils.isEmpty(item.md5)) {
                    continue;
                }

                String whereClause = "md5 = ? AND user_id = ?";
                String[] whereArgs = new String[] {item.md5, NetworkHolder.user_sid};

                ContentValues values = new ContentValues();
                values.put("bucket_id", item.bucketId);
                values.put("data", item.filePath);
                values.put("is_backuped", 1);
                values.put("modified_time", item.modifiedTime);

                if (!TextUtils.isEmpty(item.sid)) {
                    values.put("sid", item.sid);
                }

                // The match is on md5 and user_id, so only this user's row with this md5 is
                // overwritten.
                int affect = db.update(table, values, whereClause, whereArgs);
                // The flags on the caller's objects are set only when a row matched; an image with
                // no row for this user keeps its previous flags.
                if (affect > 0) {
                    item.isInCloud = true;
                    item.isBackuped = true;
                }
            }

            db.setTransactionSuccessful();
        }catch (Exception e) {
            return false;
        }finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
}
