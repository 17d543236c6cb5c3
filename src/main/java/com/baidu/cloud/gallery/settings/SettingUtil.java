/*
 * Static store for app settings, backed by Android SharedPreferences. Most values live in the
 * setting file, the chosen share targets in share_pref, and getAllLabel reads the whole settinglog
 * file. init must run first, since every accessor gets its preferences through the application
 * context it saves. Each setter commits synchronously, and each getter supplies its own default
 * for a missing key. A few setters do more than write: share indexes are remapped for locales
 * outside CN and TW, the size index is shifted by a screen-width offset, and turning the key lock
 * off also stops KeylockManager and clears the lock state.
 */
package com.baidu.cloud.gallery.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.lib.ScreenInfo;

import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.keylock.KeylockManager;
import com.baidu.cloud.gallery.util.LogUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingUtil {
    /**
     * Set only by init; every getter and setter dereferences it.
     */
    private static App mAppContext;
    public static final String SHARE_PREF = "share_pref";
    public static final String SHARE_SHARED = "share";
    private static final String SETTING = "setting";
    private static final String SETTING_LOG = "settinglog";
    private static final String SIZEKEY = "size_ind";
    private static final String SAVEORIGNALKEY = "save_orignal";
    private static final String FEEDBACK_SETTING = "FEEDBACK_SETTING";
    private static final String LOG_CHANNEL = "LOG_CHANNEL";
    private static final String LOG_SAVED = "LOG_SAVED";
    private static final String FIRST_LOGIN_DATE = "FIRST_LOGIN_DATE";
    public static final String SHARE_TOPIC = "share_topic";
    public static final String RECOMMAND_GLOUD_URL = "recommand_cloud_url";
    public static final String NEAR_SHARE_WELCOME_CLOSED = "near_share_welcome_close";

    public static final String RECOMMAND_GLOUD_SHOWED = "recommand_cloud_showed";
    public static final String keylock_enable = "keylock_enable";
    public static final String keylock_state = "keylock_state";
    public static final String keylock_pwd = "keylock_pwd";
    public static final String XIANGCE_ORIENTATION = "xiangce_orientation";
    private static final String setting_new_icon_has_showed = "setting_new_icon_has_showed";
    public static void init(Context context) {
        mAppContext = (App) context.getApplicationContext();
    }

    /**
     * Stores the chosen share indexes as a comma list under SHARE_SHARED and rewrites the passed
     * list in place. Outside CN and TW, each index i from 0 to 6 becomes (i + 4) mod 7, so [0, 3]
     * becomes [4, 0] and is stored as 4,0. Values outside 0..6 are kept unchanged.
     */
    public static void saveCheckedCheckBox(List<Integer> toShare) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SHARE_PREF,
                Context.MODE_PRIVATE);

        String share = "";

        // The empty case is handled first because the trailing-comma trim below needs at least one
        // element; an empty list stores the empty string.
        if (toShare.size() == 0) {

            sp.edit().putString(SHARE_SHARED, "").commit();
        } else {
            Locale currentLocale = Locale.getDefault();
            String countryCode = currentLocale.getCountry();
            if (!countryCode.equals("CN") && !countryCode.equals("TW")) {

                for (int i = 0; i < toShare.size(); i++) {

                    // Each element takes at most one branch of the else-if chain, so a value just
                    // remapped is not remapped again within the same pass.
                    if (toShare.get(i) == 0)
                        toShare.set(i, 4);

                    else if (toShare.get(i) == 1)
                        toShare.set(i, 5);

                    else if (toShare.get(i) == 2)
                        toShare.set(i, 6);

                    else if (toShare.get(i) == 3)
                        toShare.set(i, 0);

                    else if (toShare.get(i) == 4)
                        toShare.set(i, 1);

                    else if (toShare.get(i) == 5)
                        toShare.set(i, 2);

                    else if (toShare.get(i) == 6)
                        toShare.set(i, 3);
                }
            }

            for (int i = 0; i < toShare.size(); i++)
                share += String.valueOf(toShare.get(i)) + ",";

            // Drops the trailing comma: [1, 3] builds 1,3, and stores 1,3.
            share = share.substring(0, share.length() - 1);

            sp.edit().putString(SHARE_SHARED, share).commit();
        }

    }

    /**
     * Reverses saveCheckedCheckBox: outside CN and TW each stored digit d becomes (d + 3) mod 7,
     * so a stored 4,0 reads back as ["0", "3"]. The mapping follows the locale at read time. With
     * nothing stored, splitting the empty string gives a one-element array holding an empty
     * string, not an empty array.
     */
    public static String[] getCheckedCheckBox() {

        SharedPreferences sp = mAppContext.getSharedPreferences(SHARE_PREF,
                Context.MODE_PRIVATE);
        String sStr = sp.getString(SHARE_SHARED, "");
        String[] shares = sStr.split(",");
        Locale currentLocale = Locale.getDefault();
        String countryCode = currentLocale.getCountry();
        if (!countryCode.equals("CN") && !countryCode.equals("TW")) {

            for (int i = 0; i < shares.length; i++){
                if (shares[i].equals("4"))
                    shares[i] = "0";
                else if (shares[i].equals("5"))
                    shares[i] = "1";
                else if (shares[i].equals("6"))
                    shares[i] = "2";
                else if (shares[i].equals("0"))
                    shares[i] = "3";
                else if (shares[i].equals("1"))
                    shares[i] = "4";
                else if (shares[i].equals("2"))
                    shares[i] = "5";
                else if (shares[i].equals("3"))
                    shares[i] = "6";
            }

        }
        return shares;
    }

    public static final int SAVE_OK = 1;
    public static final int SAVE_CANCEL = 2;
    public static final int SAVE_UNKONWN = 3;

    /**
     * Returns {width, height} from four steps: index 0 gives 320x240, 1 gives 427x320, 2 gives
     * 640x480 and 3 gives 960x720. Any exception gives 800x800.
     */
    public static int[] getImageSizeSetting() {
        int[] size;
        try {
            int[] x = {
                    320, 427, 640, 960
            };
            int[] y = {
                    240, 320, 480, 720
            };
            size = new int[2];

            int ind = getSizeIndex();
            // An unset index (-1) becomes offset + 1. That is 2 (640x480) on screens wider than
            // 240 and 1 (427x320) otherwise.
            if (ind == -1) {
                ind = getSizeIndexOffset() + 1;
            }

            // Any index outside 0..3, whether stored or derived, falls back to step 2 (640x480).
            if (ind > 3 || ind < 0) {
                ind = 2;
            }

            size[0] = x[ind];
            size[1] = y[ind];
        } catch (Exception e) {
            e.printStackTrace();
            size = new int[] {
                    800, 800
            };

        }

        return size;
    }

    /**
     * 屏幕宽度大于240的设备，图片尺寸档次偏移一档
     */
    public static int getSizeIndexOffset() {
        int offset = 0;

        if (ScreenInfo.getScreenWidth() > 240) {
            offset = 1;
        } else {
            offset = 0;
        }

        return offset;
    }

    // 默认不压缩
    public static boolean getSaveOrignalImageSetting() {

        SharedPreferences p = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        boolean save = p.getBoolean(SAVEORIGNALKEY, true);

        return save;

    }

    /**
     * Written by the upload settings screen on each row tap; true means keep the original image.
     */
    public static void setSaveOrignalImageSetting(boolean save) {

        SharedPreferences p = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = p.edit();
        mEditor.putBoolean(SAVEORIGNALKEY, save);
        mEditor.commit();

    }

    /**
     * Returns the stored value as written by setSizeIndex, which already includes the screen
     * offset; -1 means nothing is stored.
     */
    public static int getSizeIndex() {

        SharedPreferences p = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return p.getInt(SIZEKEY, -1);

    }

    /**
     * Stores ind plus getSizeIndexOffset, so on a screen wider than 240 a choice of 1 is saved as
     * 2 and getImageSizeSetting then returns 640x480.
     */
    public static void setSizeIndex(int ind) {

        SharedPreferences p = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = p.edit();
        mEditor.putInt(SIZEKEY, ind + getSizeIndexOffset());
        mEditor.commit();

    }
    
    public static void setFeedBack(int index) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(FEEDBACK_SETTING, index).commit();
    }

    /**
     * Returns 3 when no feedback index has been stored.
     */
    public static int getFeedBack() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getInt(FEEDBACK_SETTING, 3);
    }
    
    /**
     * Reads a separate preferences file and returns every key and value in it as a map.
     */
    public static Map<String,?> getAllLabel(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING_LOG,Context.MODE_PRIVATE);
        return settings.getAll();
    }

    /**
     * LOG_SAVED defaults to false and LOG_CHANNEL to the empty string when unset.
     */
    public static void setLogSaved(boolean  logSaved){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(LOG_SAVED, logSaved).commit();
    }
    public static boolean getLogSaved(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getBoolean(LOG_SAVED, false);
    }
    public static void setLogChannel(String label){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(LOG_CHANNEL,label).commit();
    }
    public static String getLogChannel(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getString(LOG_CHANNEL, "");
    }

    public static void setFirstLoginDate(Date firstDate){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putLong(FIRST_LOGIN_DATE, firstDate.getTime()).commit();
    }
    
    /**
     * The date is kept as epoch milliseconds from Date.getTime; -1 means unset, returned boxed as
     * a Long.
     */
    public static Long getFirstLoginDate(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getLong(FIRST_LOGIN_DATE, -1);
    }
    
    /**
     * The topic and the recommended cloud URL both live in the setting file and default to the
     * empty string.
     */
    public static void setTopic(String topic){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(SHARE_TOPIC, topic).commit();
    }
    
    public static String getTopic(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getString(SHARE_TOPIC, "");
    }
    
    public static void setRecommandCloudUrl(String url){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(RECOMMAND_GLOUD_URL, url).commit();
    }
    
    public static String getRecommandCloudUrl(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getString(RECOMMAND_GLOUD_URL, "");
    }

    /**
     * Like setNearShareClose, this is a one-way flag: both write only true, and no method in this
     * class writes false for these keys.
     */
    public static void setRecommandCloudShowed(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(RECOMMAND_GLOUD_SHOWED, true).commit();
    }
    
    public static Boolean getRecommandCloudShowed(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getBoolean(RECOMMAND_GLOUD_SHOWED, false);
    }
    
    public static void setNearShareClose(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(NEAR_SHARE_WELCOME_CLOSED, true).commit();
    }

    public static Boolean getNearShareClosed(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getBoolean(NEAR_SHARE_WELCOME_CLOSED, false);
    }
    
    /**
     * Defaults to true, so automatic orientation is on until it is set otherwise.
     */
    public static boolean isAutoOrientation() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getBoolean(XIANGCE_ORIENTATION, true);
    }
    
    public static void setAutoOrientation(boolean value) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(XIANGCE_ORIENTATION, value).commit();
    }
    
    public static boolean isKeylockEnable(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getBoolean(keylock_enable, false);
    }
    
    /**
     * Disabling stops KeylockManager and clears the locked state before the flag is stored;
     * enabling calls start before the flag is written.
     */
    public static void setKeylockEnable(boolean value){
        if (!value) {
            KeylockManager.getInstance(mAppContext).stop();
            setKeylockState(false);
        } else {
            KeylockManager.getInstance(mAppContext).start();
        }
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(keylock_enable, value).commit();
    }
    
    /**
     * Distinct from isKeylockEnable: this is the current locked state, which
     * setKeylockEnable(false) clears.
     */
    public static boolean isKeylocked(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getBoolean(keylock_state, false);
    }
    
    public static void setKeylockState(boolean value){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putBoolean(keylock_state, value).commit();
    }
    
    public static void setKeylockPwd(String pwd){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putString(keylock_pwd, pwd).commit();
    }
    
    public static String getKeylockPwd(){
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return settings.getString(keylock_pwd, "");
    }
    
    public static void saveSettingNewIconHasShowed(boolean hasShowed, Context cx) {
        LogUtils.d("settingutil", "saveSettingNewIconHasShowed " + hasShowed);
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        sp.edit().putBoolean(setting_new_icon_has_showed, hasShowed).commit();
    }

    public static boolean getSettingNewIconHasShowed(Context cx) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        return sp.getBoolean(setting_new_icon_has_showed, false);
    }

    public static final String LOCAL_ALBUM_ORDER = "local_album_order";
    
    public static void setLocalAlbumOrder(int order) {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        settings.edit().putInt(LOCAL_ALBUM_ORDER, order).commit();
    }
    
    /**
     * Defaults to LocalImageManager.ORDER_DATE_DESC when no order is stored.
     */
    public static int getLocalAlbumOrder() {
        SharedPreferences settings = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return settings.getInt(LOCAL_ALBUM_ORDER, LocalImageManager.ORDER_DATE_DESC);
    }
    
    private static final String has_first_visit_find_tab = "is_first_visit_find_tab";
    /**
     * Reads false until setHasFirstVisitFindTabFlag stores true under the same key.
     */
    public static boolean getHasSetFirstVisitFindTabFlag(Context cx) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(has_first_visit_find_tab, false);
    }
    
    public static void setHasFirstVisitFindTabFlag(Context cx, boolean hasFirstVisitFindTab) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING,Context.MODE_PRIVATE);
        sp.edit().putBoolean(has_first_visit_find_tab, hasFirstVisitFindTab).commit();
    }
    
}
