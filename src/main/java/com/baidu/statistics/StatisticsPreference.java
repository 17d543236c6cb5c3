/*
 * Keeps statistics settings in the private SharedPreferences file META behind a lazily created
 * singleton, and every setter commits synchronously. The first non-null Context wins, and
 * getInstance returns null if it is called with null before any instance exists.
 */
package com.baidu.statistics;

import android.content.Context;
import android.content.SharedPreferences;

public class StatisticsPreference {

	private static StatisticsPreference instance;
    public SharedPreferences metaPref;
    public static final String META = "META";
    public Context context;
    private StatisticsPreference(Context context) {
        this.context = context;
        metaPref = context.getSharedPreferences(META, Context.MODE_PRIVATE);
    }

    public static StatisticsPreference getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new StatisticsPreference(context);
        }
        return instance;
    }
    
    public void setStatisticsSupport(String isSurpport) {
        metaPref.edit().putString("statisticsSupport", isSurpport).commit();
    }
    
    public String getStatisticsSupport() {
        // The support flag and the day count are stored as strings, and both default to "0".
        return metaPref.getString("statisticsSupport", "0");
    }
    
    public void setStatisticsDay(String day) {
        metaPref.edit().putString("statisticsDay", day).commit();
    }
    
    public String getStatisticsDay() {
        return metaPref.getString("statisticsDay", "0");
    }
    
    public void setStatisticsControlFirst(boolean isFirst) {
        metaPref.edit().putBoolean("isFirst", isFirst).commit();
    }
    
    public boolean getStatisticsControlFirst() {
        // Defaults to true until setStatisticsControlFirst stores a value.
        return metaPref.getBoolean("isFirst", true);
    }
    
    public void setStatisticsControlTime(String time) {
        metaPref.edit().putString("ControlTime", time).commit();
    }
    
    /**
     * Control time and GUID both default to an empty string.
     */
    public String getStatisticsControlTime() {
        return metaPref.getString("ControlTime", "");
    }
    
    public void setStatisticsGUID(String GUID) {
        metaPref.edit().putString("GUID", GUID).commit();
    }
    
    public String getStatisticsGUID() {
        return metaPref.getString("GUID", "");
    }
    
}
