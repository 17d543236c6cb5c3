/*
 * Persists the signed-in account and app state as string, int and boolean entries in the app's
 * default SharedPreferences, through static save and get pairs that each open the preferences,
 * write one key and commit it. The username and password pass through EncryptUtil on the way in
 * and out, so storage holds only their encrypted form, while tokens, ids, counters and flags are
 * stored as given. Three public static strings hold account and quota values in memory only.
 * LogOut ties the state together: it records the last user name in the separate "backup_info"
 * file, resets the NetworkHolder session fields, wipes every default-preference key this class
 * writes, and calls stop on the backup, upload and publish managers.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.settings.SettingUtil;
import com.baidu.cloud.gallery.upload.GroupAlbumPublishManager;
import com.baidu.cloud.gallery.upload.UploadManager;
import com.baidu.cloud.gallery.upload.UploadService;
import com.baidu.cloud.gallery.util.DirectParamsUtil;
import com.baidu.cloud.gallery.util.EncryptUtil;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.sapi2.BDAccountManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Every member is static, so callers never create an instance and all of them share one preference
 * file and one set of in-memory fields.
 */
public class UserInfo {

    private static final String ACCESS_TOKEN = "access_token";

    /**
     * saveToken writes under this key, not under ACCESS_TOKEN, so the value it stores comes back
     * through getBduss, while getToken reads ACCESS_TOKEN.
     */
    private static final String BUDSS = "bduss";

    private static final String PTOKEN = "ptoken";

    /**
     * name, capacity and used_space are never written to preferences here; LogOut resets them to
     * "" so the next account does not see the previous one's values.
     */
    public static String name = "";

    public static String capacity = "";

    public static String used_space = "";

    /**
     * The entries under USERNAME and PASSWORD hold EncryptUtil output, so read them through
     * getUsername and getPassword rather than straight from preferences.
     */
    private static final String USERNAME = "username";

    private static final String PASSWORD = "password";

    private static final String IS_USERNAME = "is_username";

    private static final String USER_SID = "user_sid";

    private static final String SHARE_URI = "share_uri";

    private static final String USER_CRYPT_ID = "user_crypt_id";

    private static final String ALBUM_ID = "album_id";

    private static final String UPLOAD_TARGET_ALBUM_ID = "upload_target_album_id";

    private static final String UPLOAD_TARGET_ALBUM_NAME = "upload_target_album_name";

    private static final String RECEIVE_ID = "receive_id";

    private static final String WIFI_REMIND = "wifi_remind";

    private static final String BACKUP_CURSOR = "backup_cursor";

    private static final String START_TIMES = "start_times";

    private static final String UPLOAD_TIP = "upload_tip";

    private static final String UPLOAD_CLICK_TIMES = "upload_click_times";

    private static final String VERSION_CODE = "version_code";

    private static final String FULL_STORAGE = "full_storage";

    private static final String BACKUP_NUM = "backup_num";

    /**
     * Stores the credentials and session flags of a sign-in, encrypting only the username and
     * password.
     */
    public static void save(Context cx, String username, String password,
            String userSID, boolean isUsername, String share_uri) {
        // Each edit() plus commit() pair writes to disk synchronously on the calling thread, and
        // the boolean result of commit is ignored throughout this class.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        // An empty or null username is replaced by the account manager's "displayname" value
        // before encryption.
        if (TextUtils.isEmpty(username)) {
            username = BDAccountManager.getInstance()
                    .getUserData("displayname");
        }
        LogUtils.d("uerinfo", "save password");
        // A null password is encrypted as "" instead of being passed to encrypt as null.
        String s = password;
        if (password == null)
            s = "";
        // Both values are encrypted before either is written, so if either encryption throws,
        // neither stored entry changes and they never end up out of step; the exception is only
        // printed and the method carries on.
        try {
            String encrypedUsername = EncryptUtil.encrypt(username);
            String encrypedPasswd = EncryptUtil.encrypt(s);
            sp.edit().putString(USERNAME, encrypedUsername).commit();
            sp.edit().putString(PASSWORD, encrypedPasswd).commit();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // These writes run even when encryption failed. Android treats putString with a null value
        // as a removal, so a null userSID deletes any stored sid.
        sp.edit().putBoolean(IS_USERNAME, isUsername).commit();
        sp.edit().putString(USER_SID, userSID).commit();
        // A null share_uri leaves the previously stored one in place instead of clearing it.
        if (share_uri != null) {
            sp.edit().putString(SHARE_URI, share_uri).commit();
        }
    }

    public static void saveBackupNum(Context context, int num) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt(BACKUP_NUM, num).commit();
    }

    /**
     * Returns 0 when no count has been saved, including right after LogOut.
     */
    public static int getBackupNum(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                BACKUP_NUM, 0);
    }

    public static void saveAlbumId(String id, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(ALBUM_ID, id).commit();
    }

    public static void saveReceiveAlbumId(String id, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(RECEIVE_ID, id).commit();
    }

    /**
     * Returns null until saveReceiveAlbumId has run, and again after LogOut clears the
     * preferences.
     */
    public static String getReceiveAlbumId(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                RECEIVE_ID, null);
    }

    /**
     * Defaults to false, so the reminder counts as not yet shown on a fresh install or after
     * LogOut.
     */
    public static boolean getWifiRemined(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
                WIFI_REMIND, false);
    }

    public static void saveWifiRemined(Context cx, boolean b) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putBoolean(WIFI_REMIND, b).commit();
    }

    /**
     * Returns null when no album id has been saved.
     */
    public static String getAlbumId(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                ALBUM_ID, null);
    }

    public static void saveToken(String bduss, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(BUDSS, bduss).commit();
    }

    public static void savePtoken(String ptoken, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(PTOKEN, ptoken).commit();
    }

    public static String getUserSid(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                USER_SID, null);
    }

    public static String getShareUri(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                SHARE_URI, null);
    }

    /**
     * Reads ACCESS_TOKEN, the only key in this class that none of its save methods write.
     */
    public static String getToken(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                ACCESS_TOKEN, null);
    }

    public static String getBduss(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                BUDSS, null);
    }

    public static String getPtoken(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                PTOKEN, null);
    }

    /**
     * Returns null until saveCrypedUid has stored a value.
     */
    public static String getCrypedUid(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                USER_CRYPT_ID, null);
    }

    public static void saveCrypedUid(String crypedUid, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(USER_CRYPT_ID, crypedUid).commit();
    }

    /**
     * Returns the decrypted username, or null when any of the listed exceptions is thrown; the
     * exception is printed and not rethrown.
     */
    public static String getUsername(Context cx) {
        String ret = null;
        String username = PreferenceManager.getDefaultSharedPreferences(cx)
                .getString(USERNAME, "");
        try {
            ret = EncryptUtil.decrypt(username);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same decrypt-or-null path as getUsername, applied to the PASSWORD entry written by save.
     */
    public static String getPassword(Context cx) {
        String ret = null;
        String password = PreferenceManager.getDefaultSharedPreferences(cx)
                .getString(PASSWORD, "");
        try {
            ret = EncryptUtil.decrypt(password);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Defaults to true, the same value LogOut puts into NetworkHolder.isUsername.
     */
    public static boolean isUsername(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
                IS_USERNAME, true);
    }

    /**
     * Does nothing at all when cx is null, so no session state is cleared in that case.
     */
    public static void LogOut(Context cx) {
        if (cx != null) {
            SharedPreferences sp = cx.getSharedPreferences("backup_info",
                    Context.MODE_PRIVATE);
            // This must run before NetworkHolder.username is cleared below; after that it would
            // store "" as the last user name.
            sp.edit().putString("last_user_name", NetworkHolder.username)
                    .commit();
            NetworkHolder.password = "";
            NetworkHolder.username = "";
            NetworkHolder.isUsername = true;
            NetworkHolder.token = "";
            NetworkHolder.bduss = "";
            NetworkHolder.token_valid = false;
            NetworkHolder.share_uri = "";
            SharedPreferences userDefaults = PreferenceManager
                    .getDefaultSharedPreferences(cx);
            // clear() removes every key written by this class, including start times, version
            // code, click counts and the one-way tip and storage flags, because all of them live
            // in the default preferences. The "backup_info" file is separate and survives, so its
            // keys are reset one by one below.
            userDefaults.edit().clear().commit();
            // Stops the backup manager, the UploadService, the upload manager and the group album
            // publisher, in that order.
            BackupManager.getInstance(cx).stop();
            Intent intent = new Intent(cx, UploadService.class);
            cx.stopService(intent);
            UploadManager.getInstance(cx).stop();
            GroupAlbumPublishManager.getInstance(cx).stop();
            DirectParamsUtil.clear(cx);
            // Each of these three writes opens its own editor and commits separately. Afterwards
            // auto_backup is false, backup_albums_id is "" and last_scanned_time is 0.
            cx.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
                    .edit().putBoolean("auto_backup", false).commit();
            cx.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
                    .edit().putString("backup_albums_id", "").commit();
            cx.getSharedPreferences("backup_info", Context.MODE_PRIVATE)
                    .edit().putLong("last_scanned_time", 0).commit();
            // clear cache
            name = "";
            capacity = "";
            used_space = "";
            // Turns the key lock off and sets its password to "" through SettingUtil.
            SettingUtil.setKeylockEnable(false);
            SettingUtil.setKeylockPwd("");
        }
    }

    public static void saveUploadTargetAlbumId(String id, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(UPLOAD_TARGET_ALBUM_ID, id).commit();
    }

    /**
     * Returns null when no upload target album has been chosen.
     */
    public static String getUploadTargetAlbumId(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                UPLOAD_TARGET_ALBUM_ID, null);
    }

    public static void saveUploadTargetAlbumName(String name, Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putString(UPLOAD_TARGET_ALBUM_NAME, name).commit();
    }

    /**
     * Returns null when no upload target album name has been saved.
     */
    public static String getUploadTargetAlbumName(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(
                UPLOAD_TARGET_ALBUM_NAME, null);
    }

    public static void saveCursor(Context context, String cursor) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString(BACKUP_CURSOR, cursor).commit();
    }

    /**
     * When nothing is saved, the default is the four-letter string "null", not a null reference,
     * so a caller checking for a missing cursor must compare against that string.
     */
    public static String getCursor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                BACKUP_CURSOR, "null");
    }

    /**
     * Defaults to 1 rather than 0, so a launch with no stored count reads as the first start.
     */
    public static int getStartTimes(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                START_TIMES, 1);
    }

    public static void saveStartTimes(Context cx, int count) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(START_TIMES, count).commit();
    }

    /**
     * Becomes true only through setShowUploadTips, and nothing in this class sets it back to false
     * except LogOut's clear().
     */
    public static boolean hasShowUploadTips(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
                UPLOAD_TIP, false);
    }

    /**
     * Takes no flag argument; it can only mark the tip as shown.
     */
    public static void setShowUploadTips(Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putBoolean(UPLOAD_TIP, true).commit();
    }

    /**
     * The stored count is whatever the caller passes; incrementing is left to the caller, for
     * example get 2, then save 3.
     */
    public static void saveUploadClickTimes(Context cx, int count) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(UPLOAD_CLICK_TIMES, count).commit();
    }

    public static int getUploadClickTimes(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                UPLOAD_CLICK_TIMES, 0);
    }

    /**
     * Returns 0 when no version code has been stored, for example on a fresh install or after
     * LogOut.
     */
    public static int getVersionCode(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                VERSION_CODE, 0);
    }

    public static void saveVersionCode(Context cx, int code) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(VERSION_CODE, code).commit();
    }

    /**
     * Like the upload tip, this flag only goes from false to true here, through saveStorageFull,
     * and only LogOut's clear() removes it.
     */
    public static boolean hasShowStorageFull(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(
                FULL_STORAGE, false);
    }

    public static void saveStorageFull(Context cx) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putBoolean(FULL_STORAGE, true).commit();
    }

    /**
     * fragment_index, fragment_tab, upload_tab_index and upload_browsed_pic_index each default to
     * 0 when read before any save.
     */
    private static final String fragment_index = "fragment_index";

    /**
     * Logs the index through LogUtils before storing it.
     */
    public static void saveFragmentIndex(int id, Context cx) {
        LogUtils.d("userinfo", "save index " + id);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(fragment_index, id).commit();
    }

    public static int getFragmentIndex(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                fragment_index, 0);
    }

    private static final String fragment_tab = "fragment_tab";

    public static void saveFragmentTab(int id, Context cx) {
        LogUtils.d("userinfo", "save tab " + id);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(fragment_tab, id).commit();
    }

    public static int getFragmentTab(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                fragment_tab, 0);
    }

    private static final String upload_tab_index = "upload_tab_index";

    public static void saveUploadTabIndex(int id, Context cx) {
        LogUtils.d("userinfo", "save " + upload_tab_index + " " + id);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(upload_tab_index, id).commit();
    }

    public static int getUploadTabIndex(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                upload_tab_index, 0);
    }

    private static final String upload_browsed_pic_index = "upload_browsed_pic_index";

    /**
     * Stores under upload_browsed_pic_index; the log line prints the upload_tab_index key name.
     */
    public static void saveUploadPicBrowseIndex(int id, Context cx) {
        LogUtils.d("userinfo", "save " + upload_tab_index + " " + id);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(upload_browsed_pic_index, id).commit();
    }

    public static int getUploadPicBrowseIndex(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                upload_browsed_pic_index, 0);
    }

    private static final String account_type = "account_type";

    /**
     * The type is stored as a plain int and getAccountType returns 0 when none has been saved.
     */
    public static void saveAccountType(int type, Context cx) {
        LogUtils.d("userinfo", "saveAccountType " + type);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(cx);
        sp.edit().putInt(account_type, type).commit();
    }

    public static int getAccountType(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(
                account_type, 0);
    }

    private static final String social_login_type = "social_login_type";
}
