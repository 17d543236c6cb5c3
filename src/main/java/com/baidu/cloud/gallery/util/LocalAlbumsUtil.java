/*
 * Queries the MediaStore image table to describe local albums: the camera album, per-bucket image
 * counts and cover paths, picture lists, the list of buckets, single-image deletion and a list of
 * DCIM bucket IDs. A directory's bucket ID is computed as String.valueOf of the lowercased path's
 * hashCode(), and that string is used as the BUCKET_ID value in queries. getSystemCameraDir first
 * scans DCIM on disk, then asks MediaStore for a bucket named Camera. If that bucket has no
 * images, it looks for another DCIM bucket with the same name. The count, cover and picture
 * queries keep only rows with SIZE > 0.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.baidu.cloud.gallery.data.AlbumLocationUnit;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumsUtil {
	
	/**
	 * get system camera album, if camera not exists, return null
	 * @param cx
	 * @return
	 */
    public static AlbumLocationUnit getSystemCameraDir(Context cx) {
        String dir = "";
        String outbucketId = "";
        // Any exception is swallowed, and dir keeps whatever it held at that point; an empty dir
        // then yields null below.
        try {
            // The on-disk DCIM scan takes priority. The MediaStore lookup returns an image file
            // path, so its parent is taken as the album folder.
            dir = getSystemCameraFromApi();
            if (TextUtils.isEmpty(dir)) {
                dir = getSystemCameraFromMedia(cx);
                if (!TextUtils.isEmpty(dir)) {
                    dir = new File(dir).getParent();
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        // The path is lowercased before hashing, so "/sdcard/DCIM/Camera" and
        // "/sdcard/dcim/camera" give the same bucket ID.
        String bucketId = String.valueOf(dir.toLowerCase().hashCode());
        String coverPath = getLocalAlbumCoverPath(cx, bucketId);
        int numSysCamera = getLocalAlbumImageNum(cx, bucketId);
        // An empty camera bucket starts the search for a different DCIM bucket named Camera. If
        // none qualifies, the empty bucket is still returned with its own ID and cover.
        if (numSysCamera == 0) {
            // 如果camera下没有图片，则去使用与系统camera同名的目录
            String dirOuter = getSystemCameraFromMedia(cx, bucketId);
            if (!TextUtils.isEmpty(dirOuter)) {
                // 需要重新设置参数
                outbucketId = String.valueOf(dirOuter.toLowerCase().hashCode());
                String newCoverPath = getLocalAlbumCoverPath(cx, outbucketId);
                return new AlbumLocationUnit(outbucketId, dirOuter, newCoverPath, null);
            }
        }
        return new AlbumLocationUnit(bucketId, dir, coverPath, null);
    }
    
    /**
     * Returns the DATA path of the first image in any bucket whose display name is Camera, or an
     * empty string when there is no such row.
     */
    private static String getSystemCameraFromMedia(Context context) {
        String dir = "";
        // 取名为 Camera 的系统相册
        String[] projections = new String[] {
                Images.Media.DATA, "bucket_display_name", "bucket_id",
        };
        String selection = "bucket_display_name=? ";
        Cursor cursor = Images.Media.query(context.getContentResolver(),
                Images.Media.EXTERNAL_CONTENT_URI, projections, selection, new String[]{
                    "Camera"
                }, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            dir = cursor.getString(0);
        }
        cursor.close();
        return dir;
    }
    
    // 取 DCIM 下另一个名为 Camera 的相册
    private static String getSystemCameraFromMedia(Context context, String innerBucketId) {
        String dir = "";
        String newBucketId = "";
        // 取名为 Camera 的系统相册
        String[] projections = new String[] {
                Images.Media.DATA, "bucket_display_name", "bucket_id",
        };
        String selection = "bucket_display_name=? ";
        Cursor cursor = Images.Media.query(context.getContentResolver(),
                Images.Media.EXTERNAL_CONTENT_URI, projections, selection, new String[]{
                    "Camera"
                }, null);
        // Stops at the first row whose bucket ID is non-empty and differs from innerBucketId and
        // whose path contains dcim in any case. dir is set only if that file still exists on disk.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String filePath = cursor.getString(0);
                String bucketId = cursor.getString(2);
                if (!TextUtils.isEmpty(bucketId) && !bucketId.equals(innerBucketId)
                        && isPathInDcim(filePath)) {
                    newBucketId = bucketId;
                    File f = new File(filePath);
                    if (f.exists()) {
                        dir = f.getParent();
                    }
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // A candidate bucket with no images of size > 0 is discarded by clearing dir, so the
        // caller falls back to the original bucket.
        if (!TextUtils.isEmpty(newBucketId)) {
            // 保证相册图片有数目
            int num = getLocalAlbumImageNum(context, newBucketId);
            if (num == 0) {
                dir = "";
            }
        }
        return dir;
    }
    
    /**
     * Case-insensitive substring test: "/storage/emulated/0/Dcim/Camera/x.jpg" matches, as does
     * any path with dcim anywhere in it.
     */
    private static boolean isPathInDcim(String path){
    	if(!TextUtils.isEmpty(path)){
    		String lowerPath = path.toLowerCase();
    		if(lowerPath.contains("dcim")){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Takes the first subdirectory of the public DCIM directory whose name contains "Camera"
     * (case-sensitive), such as "Camera" or "100Camera". Returns an empty string below FROYO,
     * without DCIM, or when no name matches.
     */
    private static String getSystemCameraFromApi() {
        String dir = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File file = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (file.exists()) {
                    File[] dirs = file.listFiles();
                    for (File f : dirs) {
                        if (f.isDirectory()) {
                            if (f.getName().contains("Camera")) {
                                dir = f.getAbsolutePath();
                                break;
                            }
                        }
                    }
                }
        }
        return dir;
    }

    /**
     * Returns an album only when IMAGE_DIR exists as a directory. Its bucket ID uses the same
     * lowercased-path hash, and the cover is empty if MediaStore has no sized images there.
     */
    public static AlbumLocationUnit getPhotowonderAlbumLocationUnit(Context cx) {
        AlbumLocationUnit result = null;
        File f = new File(IMAGE_DIR);
        if (f.exists() && f.isDirectory()) {
            String bucketId = String.valueOf(IMAGE_DIR.toLowerCase().hashCode());
            result = new AlbumLocationUnit(bucketId, IMAGE_DIR, getLocalAlbumCoverPath(cx, bucketId), null);
        }
        return result;
    }
    
    /**
     * Same rule for IMAGE_BAIDU_DIR: null when that directory is missing.
     */
    public static AlbumLocationUnit getBaiduAlbumLocationUnit(Context cx) {
        AlbumLocationUnit result = null;
        File f = new File(IMAGE_BAIDU_DIR);
        if (f.exists() && f.isDirectory()) {
            String bucketId = String.valueOf(IMAGE_BAIDU_DIR.toLowerCase().hashCode());
            result = new AlbumLocationUnit(bucketId, IMAGE_BAIDU_DIR, getLocalAlbumCoverPath(cx, bucketId), null);
        }
        return result;
    }
    
    /**
     * 
     * @param context
     * @param bucketId
     * @return 若相册为空直接返回0
     */
    public static int getLocalAlbumImageNum(Context context, String bucketId) {
        String[] projections = new String[] {
                Images.Media._ID, Images.Media.DATA,
        };
        int result = 0;
        int minSize = 0;
        // SIZE > 0 excludes zero-byte entries, so this count covers the same rows the cover and
        // picture queries can return.
        String selection = Images.Media.BUCKET_ID + " =?  AND " + Images.Media.SIZE + " >? ";

        Cursor c = Images.Media.query(context.getContentResolver(),
                Images.Media.EXTERNAL_CONTENT_URI, projections, selection,
                new String[] {
                        bucketId, String.valueOf(minSize)
                }, null);
        // The result is the cursor's row count, and a null cursor also gives 0.
        if (c != null && c.getCount() > 0) {
            result = c.getCount();
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * @param context context
     * @param bucketId bucketId
     * @return empty string if not exist
     */
    public static String getLocalAlbumCoverPath(Context context, String bucketId) {
        String path = "";
        String[] projections = new String[] {
            Images.Media.DATA
        };
        String selection = Images.Media.BUCKET_ID + "=? "
                + " AND " + Images.Media.SIZE + " >? ";
        int minSize = 0;
        // Sorted newest first by date_added, so the cover is the most recently added image with a
        // non-empty path. If no row has a path, the last row's empty value is returned.
        Cursor cursor = Images.Media.query(context.getContentResolver(),
                Images.Media.EXTERNAL_CONTENT_URI, projections, selection, new String[] {
                        String.valueOf(bucketId), String.valueOf(minSize)
                }, "date_added desc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                path = cursor.getString(0);
                // 取第一个非空路径
                if (TextUtils.isEmpty(path)) {
                    // continue in a do-while jumps to the moveToNext() test, so the loop advances
                    // to the next row instead of repeating this one.
                    continue;
                } else {
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    public static ArrayList<PicInfo> getPicsFromBucketId(Context context, String bucketId, String parentPath) {
        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        String[] projection = new String[] {
        		Images.Media.BUCKET_ID,
        		Images.Media.DATA, 
        		Images.Media.DATE_ADDED,
        		Images.Media.SIZE,
        		Images.Media._ID,
        		Images.Media.DISPLAY_NAME
        };
        int minSize = 0;
        String selection = Images.Media.BUCKET_ID + " =?  AND " + Images.Media.SIZE + " >? ";
        // Rows come oldest first by datetaken; each becomes one local PicInfo tagged with the
        // requested bucketId.
        Cursor c = Images.Media.query(context.getContentResolver(), Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, new String[] {
                        bucketId, String.valueOf(minSize)
                }, "datetaken ASC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
            	// Indices follow the projection: 1 is DATA, 4 is _ID (stored as sid) and 5 is
            	// DISPLAY_NAME.
            	String filePath = c.getString(1);
            	PicInfo info = new PicInfo();
            	info.bucketId = bucketId;
            	info.localPath = filePath;
            	info.isLocal = true;
            	info.name = c.getString(5);
            	info.sid = c.getString(4);
            	pics.add(info);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return pics;

    }
    
    /**
     * Returns one AlbumObj per bucket that has a cover image, with its name, image count, cover
     * path and folder path.
     */
    public static List<AlbumObj> getBuckets(Context cx) {

        List<AlbumObj> list = new ArrayList<AlbumObj>();
        // The distinct query parameter is appended to the content URI; a bucket ID seen twice is
        // still skipped later through tempBucketIds.
        Uri query_uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendQueryParameter("distinct", "true").build();

        String[] columns = new String[] {
                Images.Media.BUCKET_ID, Images.Media.DATA,
                Images.Media.DATE_MODIFIED, Images.Media.SIZE,
        };
        Cursor cursor = Images.Media.query(cx.getContentResolver(), query_uri, new String[] {
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.BUCKET_ID,
        }, null, null, null);
        ArrayList<String> tempBucketIds = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                AlbumObj item = new AlbumObj();
                item.isLocal = true;
                item.mAlbumLocationUnit = new AlbumLocationUnit();
                cursor.moveToPosition(i);
                String bucketId = cursor.getString(1);// bucketId
                item.mAlbumLocationUnit.localbucketId = bucketId;
                // Each bucket row costs two further queries, a count and a cover lookup, so the
                // work grows with the number of buckets.
                int num = getLocalAlbumImageNum(cx, bucketId);
                item.num = num;
                item.name = cursor.getString(0);// 专辑名字
                String coverPath = getLocalAlbumCoverPath(cx, bucketId);// coverpath
                item.mAlbumLocationUnit.coverPath = coverPath;
                // Buckets with no cover (no image of size > 0) are dropped, and tempBucketIds
                // keeps only the first row for each bucket ID.
                if (!TextUtils.isEmpty(coverPath) && !tempBucketIds.contains(bucketId)) {
                    tempBucketIds.add(bucketId);
                    String parentPath;
                    File f = new File(coverPath);
                    // If the cover file is missing on disk, the folder is the text before the last
                    // '/', so "/sdcard/Pics/a.jpg" gives "/sdcard/Pics".
                    if (f.exists()) {
                        parentPath = f.getParent();
                    } else {
                        parentPath = coverPath.substring(0, coverPath.lastIndexOf("/"));
                    }
                    item.mAlbumLocationUnit.localpath = parentPath;
                    list.add(item);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
    
    /**
     * Deletes the MediaStore row with the given _ID; any exception, including one caused by a null
     * context, is swallowed.
     */
    public static void deleteImageWithId(String _id, Context c){
    	try {
			Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
			String where = Images.Media._ID + " = ?";
			c.getContentResolver().delete(uri, where, new String[] { _id });
		} catch (Exception e) {
		}
    }
    

    @SuppressWarnings("deprecation")
    public static List<String> getWhiteList() {
        List<String> bucketIdList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File file = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (file.exists()) {
                    File[] dirs = file.listFiles();
                    for (File f : dirs != null ? dirs : new File[0]) {
                        if (f.isDirectory()) {
                            if (!f.getName().contains(".thumbnails")) {
                                String bucketId = String.valueOf(f.getAbsolutePath().toLowerCase().hashCode());
                                bucketIdList.add(bucketId);
                            }
                        }
                    }
                }
        }
        return bucketIdList;
    }
    
    /**
     * Computed once when the class is initialized, from the external storage root;
     * getPhotowonderAlbumLocationUnit checks this folder.
     */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/photowonder";
    public static final String IMAGE_DIR_FACE_REC = IMAGE_DIR + "/facerec";
    public static final String IMAGE_DIR_FACE_STAR = IMAGE_DIR + "/facestar";
    private static final String IMAGE_BAIDU_DIR = Environment.getExternalStorageDirectory() + "/百度相册";
    
}
