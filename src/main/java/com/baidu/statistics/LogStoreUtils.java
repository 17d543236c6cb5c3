/*
 * Formats statistics events as tab-separated, CRLF-terminated records and appends them to a
 * per-day log file held in the static logFile. That file is swapped for a fresh LogFile whenever
 * checkStoreLog() reports it should be. Every record starts with getCTime(), the milliseconds
 * elapsed since 2010-01-01 in the default time zone. Write and parse failures are printed and
 * swallowed, so callers never see an exception. writeLogFile is a separate path that writes raw
 * lines to a named file under external storage.
 */
package com.baidu.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class LogStoreUtils {
	
	public static final String TAG = LogStoreUtils.class.getSimpleName();
	public static final String logpath="/.xiangce/statistics/";
	/**
	 * Shared by every storeLog(String) call; it stays null until the first call.
	 */
	private static LogFile logFile = null;
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
	public static final String SLIP_TAG = "\t";
    public static final String ENTER_TAG = "\r\n";
    
	@SuppressLint("SdCardPath")
	private static void storeLog(int pId,int sId,int aId,int beidId,String data){
		
		if(Config.getStatisticsSupport()){
			
	    	StringBuffer log = new StringBuffer();
	    	// Field order is time, pId, sId, aId, beidId, then data, or an empty string when data
	    	// is null or empty.
	    	log.append(getCTime()).append(SLIP_TAG).append(pId).append(SLIP_TAG).append(sId)
	    	.append(SLIP_TAG).append(aId).append(SLIP_TAG).append(beidId).append(SLIP_TAG)
	    	.append((TextUtils.isEmpty(data))?"":data).append(ENTER_TAG);
	    	storeLog(log.toString());
	    	
		}
	    
    }
	public static void storeLog(int sId){
			StringBuffer log = new StringBuffer();
	    	// Unlike the private overload, this writes whether or not statistics are enabled; its
	    	// ten fields end with the literal text null before CRLF.
	    	log.append(LogStoreUtils.getCTime()).append(LogStoreUtils.SLIP_TAG).
    		append(Protocol.APP_ID_MOPAI_ANDROID).append(LogStoreUtils.SLIP_TAG)
	    	.append(sId).append(LogStoreUtils.SLIP_TAG).append(Config.getMacAddress()).append(LogStoreUtils.SLIP_TAG)
    		.append(Config.getGUID()).append(LogStoreUtils.SLIP_TAG).append(getVersionName(Config.getContext()))
    		.append(LogStoreUtils.SLIP_TAG).append(Config.getChannelId2()).append(LogStoreUtils.SLIP_TAG)
    		.append(Config.getIMEI()).append(LogStoreUtils.SLIP_TAG).append(Config.getIpAddress()).append(LogStoreUtils.SLIP_TAG)
    		.append("null").append(LogStoreUtils.ENTER_TAG);
	    	LogStoreUtils.storeLog(log.toString());
	    	
	}
	public static void storeLog(String content) {
		// The first call uses the no-argument LogFile; later calls replace it with one built from
		// today's yyyyMMdd string whenever checkStoreLog() returns true.
		if(logFile == null){
			logFile = new LogFile();
		}else{
			if(logFile.checkStoreLog()){
				logFile = new LogFile(SDF.format(new Date()));
			}
		}
		appendLogAction(logFile,content);
    }

    public static boolean checkSDCARD(){
    	boolean isSDCARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	return isSDCARD;
    }

    private static void appendLogAction(final LogFile logFile,final String content) {
	    appendLog(logFile,content);
    }

    private static void appendLog(LogFile logFile,String content) {
		if(logFile == null || logFile.file == null){
	    	return;
	    }
		// A failed create is only printed; the append below is still attempted.
		if(!logFile.file.exists()){
	    	try {
	    		logFile.file.createNewFile();
            } catch (IOException e) {
            	e.printStackTrace();
            }
	    }
    	
    	BufferedWriter out = null;
        try {
			// The stream is opened in append mode and closed on every call, so close() flushes
			// each record before the method returns.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.file, true), "UTF-8"));
            out.write(content);
        }  catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if( out != null ){
        		
        		try {
	                out.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
        	}
        }
    }
    
    public static void writeLogFile(String msg,String name){
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
    	  try {
			File f = new File(path);
			if(!f.exists()){
	    	    f.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(f,"rw");
			try {
			// Past 1 MiB (1048576 bytes), writing restarts at offset 0 and overwrites old bytes in
			// place instead of appending; the file is not truncated.
			if(f.length() > 1024*1024){
				raf.seek(0);
			}else{
				raf.seek(f.length());
			}
			String s = msg + "\n";
			// getBytes() uses the platform default charset, unlike the UTF-8 used by appendLog.
			raf.write(s.getBytes());
			} finally {
			raf.close(); 
			}
		} catch (IOException e) {
		  e.printStackTrace();
		}
    }
   
	public static String getVersionName(Context mContext) {
		PackageManager manager;
		PackageInfo info = null;
		// Stays empty if the package lookup fails.
		String versionName="";
		manager = mContext.getPackageManager();
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
    
	public static String getCTime(){
	    
	    String slipTime = "";
	    // Example: one day after 2010-01-01 00:00 local time this returns 86400000; it returns an
	    // empty string if parsing fails.
	    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date oldDate = sdf2.parse("2010-01-01");
            slipTime = String.valueOf(System.currentTimeMillis() - oldDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

	    return slipTime;
	}
	
}
