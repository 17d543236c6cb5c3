/*
 * Stores a list of strings in a single SharedPreferences string by joining them with "&", and
 * splits it back into a list. A value that contains "&" comes back as separate items.
 */
package com.baidu.baiducamera.album;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesWrapper {
    static final String regularEx = "&";

    /**
     * Returns an empty list when the key is missing or empty; empty pieces are dropped, including
     * the one after the trailing separator.
     */
    public static ArrayList<String> getStringSet(SharedPreferences prefs, String key) {
        ArrayList<String> result = new ArrayList<String>();
        String v = prefs.getString(key, "");
        if (!TextUtils.isEmpty(v)) {
            String[] value = v.split(regularEx);
            for (String s : value) {
                if (!TextUtils.isEmpty(s))
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Each value is followed by "&", so ["a","b"] is stored as "a&b&". Null or empty values leave
     * the editor unchanged, so any earlier stored string remains. The editor is returned but not
     * committed.
     */
    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor ed, String key, List<String> values) {
        if (values != null && !values.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Object[] list = values.toArray();
            for (Object filter : list) {
                sb.append(filter.toString());
                sb.append(regularEx);
            }
            ed.putString(key, sb.toString());
        }
        return ed;
    }

}
