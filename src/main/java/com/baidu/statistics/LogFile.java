/*
 * Names and creates a per-day statistics log file, "<yyyyMMdd>.log" under a hidden folder on
 * external storage, for today's date or a given day string. checkStoreLog reports whether the file
 * belongs to a day other than today. Creation errors are printed, not thrown, so file is set even
 * when nothing was created on disk.
 */
package com.baidu.statistics;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LogFile {
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    public File file = null;
    public String createLogFileTime = null;
    
    public LogFile() {
        createLogFileTime = SDF.format(new Date());
        createFile(createLogFileTime);
    }
    
    public LogFile(int createFileIdx) {
        createLogFileTime = SDF.format(new Date());
        createFile(createLogFileTime);
    }
    
    public LogFile(String createFileTime) {
        createLogFileTime = createFileTime;
        createFile(createLogFileTime);
    }
    
    public static String getSdcardPath(){
        // Returns an empty string when storage is not mounted.
        String sdcardPath = "";
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }
    
    private void createFile(String createFileTime) {
        try {
            // Resolves to "<storage>/.xiangce/statistics/<yyyyMMdd>.log", or to a path under the
            // root when getSdcardPath returned an empty string.
            file = new File(getSdcardPath() + "/.xiangce/statistics/"+createFileTime+".log");
            if (file != null) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                    // Parent folders are attempted in every case, but the file itself is created
                    // only on mounted storage.
                    if(!file.exists() && sdCardExist) {
                        file.createNewFile();
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public boolean checkValid() {
        return checkStoreLog();
    }
    
    /**
     * True for a file whose day differs from today, meaning it is no longer the
     * current day's log.
     */
    public boolean checkStoreLog() {
        // Compares day strings, so any other day, past or future, returns true. A null file or
        // null time returns false.
        return (file != null && createLogFileTime != null && !createLogFileTime.equals(SDF.format(new Date())));
    }
}
