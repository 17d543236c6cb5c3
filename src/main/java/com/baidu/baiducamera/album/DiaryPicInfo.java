/*
 * Groups pictures into per-day entries for a diary-style album view and reads local pictures for a
 * set of album ids from MediaStore. getPicsForAlbumIdsLocal builds PicInfo records with a
 * millisecond date_sort value. getDiaryPicFromPicList sorts such a list and puts pictures whose
 * formatted date strings match into the same DiaryPicInfo. Each entry holds its date parts and its
 * own picture list, and isSelectAll reports whether all of its pictures are selected.
 */
package com.baidu.baiducamera.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.cloud.gallery.data.PicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiaryPicInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String year;
    public String month;
    public String day;
    public String showText;
    public String week;

    public ArrayList<PicInfo> piclist;

    public DiaryPicInfo() {
        piclist = new ArrayList<PicInfo>();
    }

    /**
     * Builds a one-picture entry from that picture's date; any failure while reading the date
     * parts is rethrown as a RuntimeException carrying the original message.
     */
    public DiaryPicInfo(PicInfo info) {
        piclist = new ArrayList<PicInfo>();
        try {
            // Elements 0 to 3 of the returned array are read as year, month, day and weekday.
            String[] dateValue = com.baidu.cloud.gallery.util.DateUtil.getYearMonthDay(info.date_sort);
            this.year = dateValue[0];
            this.month = dateValue[1];
            this.day = dateValue[2];
            this.showText = com.baidu.cloud.gallery.util.DateUtil.format(info.date_sort, false);
            this.week = dateValue[3];
            this.piclist.add(info);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("create DiaryPicInfo exception:" + e.toString());
        }
    }

    /**
     * Returns true for an empty list, because the loop only clears the flag when it finds an
     * unselected picture.
     */
    public boolean isSelectAll() {
        boolean flag = true;
        for (PicInfo info : piclist) {
            if (!info.isSelected) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns an empty list for null or empty input; otherwise returns one entry for each run of
     * consecutive pictures with the same formatted date.
     */
    public static ArrayList<DiaryPicInfo> getDiaryPicFromPicList(ArrayList<PicInfo> piclist) {
        ArrayList<DiaryPicInfo> result = new ArrayList<DiaryPicInfo>();

        if (piclist == null || piclist.size() == 0) {
            return result;
        }

        SystemClock.currentThreadTimeMillis();
        // Sorts the caller's list in place by PicInfo's natural order; grouping only compares each
        // picture with the one before it, so same-day pictures must be adjacent after this sort.
        Collections.sort(piclist);

        //在piclist为空的时候，result也是空
        String currentdate = "currentdate";
        int result_index = 0;

        DiaryPicInfo dp = null;
        for (int i = 0; i < piclist.size(); i++) {
            PicInfo pic = piclist.get(i);
            String this_date = com.baidu.cloud.gallery.util.DateUtil.format(pic.date_sort, false);
            String[] dateValue = com.baidu.cloud.gallery.util.DateUtil.getYearMonthDay(pic.date_sort);
            if (this_date.equals(currentdate)) {
                // result_index counts the groups added so far, so index result_index - 1 is the
                // group opened last.
                dp = result.get(result_index - 1);
                dp.piclist.add(pic);

            } else {
                currentdate = this_date;
                result_index += 1;
                dp = new DiaryPicInfo();
                dp.year = dateValue[0];
                dp.month = dateValue[1];
                dp.day = dateValue[2];
                dp.showText = this_date;
                dp.piclist.add(pic);
                result.add(dp);
            }

        }
        return result;
    }

    /**
     * Returns an empty list when no album ids are given; a failing query is logged and whatever
     * rows were already read are returned.
     */
    public static ArrayList<PicInfo> getPicsForAlbumIdsLocal(Context mContext, List<String> albumidList) {
        Cursor c = null;
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
        if (albumidList == null || albumidList.size() == 0) {
            return picList;
        }
        final String[] projection = new String[]{
                MediaStore.Images.Media.BUCKET_ID, // 0
                MediaStore.Images.Media.DATA, // 1
                MediaStore.Images.Media.DATE_ADDED, // 2
                MediaStore.Images.Media.DATE_TAKEN, // 3
                MediaStore.Images.Media._ID, // 4
                MediaStore.Images.Media.DISPLAY_NAME // 5
        };
        int albumnum = albumidList.size();

        String[] selectionArgs = new String[albumnum];
        StringBuilder sb = new StringBuilder();
        // Builds one placeholder per album id, so two ids give "(bucket_id=? or bucket_id=?) AND
        // _size>0 " with the ids as arguments; rows with size 0 are excluded.
        sb.append("(" + "bucket_id" + "=?");
        selectionArgs[0] = String.valueOf(albumidList.get(0));
        for (int i = 1; i < albumnum; i++) {
            sb.append(" or " + "bucket_id" + "=?");
            selectionArgs[i] = String.valueOf(albumidList.get(i));
        }
        sb.append(") AND _size>0 ");
        String where = sb.toString();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String order_by = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        PicInfo info = null;
        try{
            c = MediaStore.Images.Media.query(mContext.getContentResolver(), baseUri, projection, where, selectionArgs, order_by);
            if (c != null && !c.isClosed()) {
                while (c.moveToNext()) {
                    info = new PicInfo();
                    info.isLocal = true;
                    info.albumId = c.getString(0);
                    info.localPath = c.getString(1);
                    info.dateAdded = c.getLong(2);
                    info.dateTaken = c.getLong(3);
                    // A DATE_TAKEN of 0 or -1 falls back to DATE_ADDED, which is multiplied by
                    // 1000 to turn seconds into milliseconds; -1 marks a picture with neither
                    // date.
                    if (info.dateTaken == 0 || info.dateTaken == -1) {
                        if (info.dateAdded <= 0) {
                            info.date_sort = -1;
                        } else {
                            info.date_sort = info.dateAdded * 1000;
                        }
                    } else {
                        info.date_sort = info.dateTaken;
                    }


                    // normalize seconds (10 digits) and microseconds (16 digits) to milliseconds
                    if (info.date_sort != -1) {
                        String digits = String.valueOf(info.date_sort);
                        if (!TextUtils.isEmpty(digits)) {
                            int dl = digits.length();
                            // Only the digit count is checked: a 10-digit value such as 1400000000
                            // becomes 1400000000000, and a 16-digit value is divided by 1000.
                            if (dl == 10) {
                                info.date_sort = info.date_sort * 1000;
                            } else if (dl == 16) {
                                info.date_sort = info.date_sort / 1000;
                            }
                        }
                    }

                    info.sid = c.getString(4);
                    info.name = c.getString(5);
                    picList.add(info);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The cursor is closed here whether the loop finished or an exception was caught.
            if ( c != null && !c.isClosed() ) {
                c.close();
            }
        }

        return picList;
    }

}
