/*
 * Stores and reads guide flags and the user's storage sizes in the private SharedPreferences file
 * "guide_table". Each getter opens that file from the given Context and falls back to a fixed
 * default when the key is missing or the context is null: true for the long-press flags, 1 for
 * extend type, 5 for total size and 0 for used size. The boolean setters write with commit() and
 * return false for a null context. resetLogOut restores several keys in one commit. The net-space
 * guide getter and setter never touch storage.
 */
package com.baidu.cloud.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导 数据处理类
 */
public class GuideUtil {

    public static final String TAG = "GuideUtil";

    public static final String GUIDE_TABLE = "guide_table";

    public static final String KEY_ADD_USER_NET_SPACE_GUIDE = "key_add_user_net_space_guide";
    public static final String KEY_ALBUM_LONG_PRESS_SET_COMMONT = "album_long_press_set_commont";
    public static final String KEY_ALBUM_LONG_PRESS_SET_NO_COMMONT = "album_long_press_set_no_commont";

    public static final String KEY_USER_EXTEND_TYPE = "key_user_extend_type";
    public static final String KEY_USER_TOTALSIZE = "key_user_totalsize";

    /**
     * The key string has a capital D, so stored data is found only under this exact spelling.
     */
    public static final String KEY_USED_SIZE = "key_useD_size";

    /**
     * 是否显示添加网络存储引导，始终返回 false
     * @param context
     * @return
     */
    public static boolean showAddUserNetSpaceGuide(Context context) {
        // The stored KEY_ADD_USER_NET_SPACE_GUIDE value is not read; resetLogOut is the only
        // method here that writes that key.
        return false;
    }

    public static boolean setAddUserNetSpaceGuide(Context context, boolean isShow) {
        // Writes nothing: isShow is ignored and false is returned.
        return false;
    }

    /**
     *
     * 读取 album_long_press_set_commont 标记，默认 true
     *
     * @param context
     * @return
     */
    public static boolean showAlbumLongPressSetCommont(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            // A missing key yields true, so the flag reads true until setAlbumLongPressSetCommont
            // commits false.
            return sp.getBoolean(KEY_ALBUM_LONG_PRESS_SET_COMMONT, true);
        }
        return true;
    }

    public static boolean setAlbumLongPressSetCommont(Context context, boolean isShow) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // commit() writes synchronously and returns whether the write succeeded, and that
            // becomes the method's result.
            result = ed.putBoolean(KEY_ALBUM_LONG_PRESS_SET_COMMONT, isShow).commit();
            }
        return result;
    }

    /**
     *
     * 读取 album_long_press_set_no_commont 标记，默认 true
     *
     * @param context
     * @return
     */
    public static boolean showAlbumLongPressSetNoCommont(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            // Same default-true rule as the other long-press flag, but under its own key, so the
            // two flags are set independently.
            return sp.getBoolean(KEY_ALBUM_LONG_PRESS_SET_NO_COMMONT, true);
        }
        return true;
    }

    public static boolean setAlbumLongPressSetNoCommont(Context context, boolean isShow) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            result = ed.putBoolean(KEY_ALBUM_LONG_PRESS_SET_NO_COMMONT, isShow).commit();
            }
        return result;
    }

    public static int getUserExtendType(Context context) {
        int extendType = 1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            // Delegates to the private overload with the preferences already opened.
            extendType = getUserExtendType(context, sp);
        }
        return extendType;
    }

    /**
     * The null check is repeated, but the preferences come from the caller; 1 is returned both for
     * a missing key and for a null context.
     */
    private static int getUserExtendType(Context context, SharedPreferences sp) {
        int extendType = 1;
        if (context != null) {
            extendType = sp.getInt(KEY_USER_EXTEND_TYPE, 1);
        }
        return extendType;
    }

    public static boolean setUserExtendType(Context context, int extendType) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            result = ed.putInt(KEY_USER_EXTEND_TYPE, extendType).commit();
            }
        return result;
    }

    /**
     * All three keys go through one editor and one commit, so they are applied together. The
     * commit result is dropped, and nothing is written for a null context.
     */
    public static void setUserExtendTypeAndSize(Context context, int extendType, float totalSize,
            float usedSize ) {
        if (context != null) {
            LogUtils.d(TAG, "extendType=" + extendType + ",totalSize=" + totalSize);
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(KEY_USER_EXTEND_TYPE, extendType);
            ed.putFloat(KEY_USER_TOTALSIZE, totalSize);
            ed.putFloat(KEY_USED_SIZE, usedSize);
            ed.commit();
        }
    }

    public static float getUserTotalSize(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            // 5 is returned both for a missing key and for a null context, the same value
            // resetLogOut stores.
            return sp.getFloat(KEY_USER_TOTALSIZE, 5);
        }
        return 5;
    }

    public static float getUsedSize(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            return sp.getFloat(KEY_USED_SIZE, 0);
        }
        return 0;
    }

    /**
     * Reads both sizes from one preferences lookup. With a null context the array stays {0, 0},
     * unlike getUserTotalSize, which returns 5 in that case.
     */
    public static float[] getUserTotalSizeAndUsedSize(Context context) {
        float[] sizes = new float[2];
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            float totalSize = sp.getFloat(KEY_USER_TOTALSIZE, 5);
            float usedSize = sp.getFloat(KEY_USED_SIZE, 0);
            sizes[0] = totalSize;
            sizes[1] = usedSize;
        }
        return sizes;
    }

    public static boolean resetLogOut(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(GUIDE_TABLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // Resets the net-space flag to false, extend type to 1 and total size to 5;
            // KEY_USED_SIZE and both long-press flags keep their values.
            ed.putBoolean(KEY_ADD_USER_NET_SPACE_GUIDE, false).putInt(KEY_USER_EXTEND_TYPE, 1)
                    .putFloat(KEY_USER_TOTALSIZE, 5);
            result = ed.commit();
            }
        return result;
    }

}
