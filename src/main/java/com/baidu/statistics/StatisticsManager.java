/*
 * Runs one synchronous pass of statistics housekeeping on the calling thread, network upload
 * included. For each of the last N days, where N comes from Config.getStatiticsDay(), that day's
 * .log files are zipped into yyyyMMdd.zip and removed once the zip succeeds. Then every non-empty
 * .zip is posted and deleted on HTTP 200. Finally, .log and .zip files dated more than N days back
 * are removed. The upload failure counter lives in static fields, so it carries across passes.
 */
package com.baidu.statistics;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpStatus;

public class StatisticsManager{

	public static final String TAG = StatisticsManager.class.getSimpleName();

	private static StatisticsManager instance;
	/**
	 * With a limit of 0, an upload is tried only while the counter is 0: one failure makes the
	 * next file skip and reset the counter, so attempts alternate.
	 */
	private static int UPLOAD_MAX_COUNT = 0;
	private static int upload_count = 0;

	private StatisticsManager() {
	}

	public synchronized static StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}


	public void execute() {
		try {
			if(Config.getStatisticsSupport()){
				execTask();
			}else{
				Log.w("STATISTICS_LOG", "baidu camera Statistics Function can't support!");
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	private void execTask() {
		File file = new File(getSdcardPath() + "/.xiangce/statistics/");
		try {
			file.exists();
			// A day count of 0 means no zipping, but uploading and pruning still run.
			int day = Config.getStatiticsDay();
			if(day > 0){
				for (int i = 0; i < day; i++) {
					zipLogFile(file, getDay(i), i);
				}
			}
			postZipFile(file);
		} catch (Exception e2) {
			e2.printStackTrace();

		}
		// Runs even when zipping or uploading threw.
		deleteOutFile(file);
	}
	class SyncStatisticsTask extends AsyncTask<Object, Void, Void> {  
		  
	    @Override  
	    protected Void doInBackground(Object... params) {  
	        
	    	return null;  
	    }  
	}  

	private String getSdcardPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// When storage is not mounted, the empty result makes every path start at the
			// filesystem root.
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		return sdDir;
	}

	private void zipLogFile(File file, final String day, final int i) {
		
		final String zipFile = getDayZipFilePath(i);
		// Matches by substring, so any .log name that contains the yyyyMMdd text qualifies.
		File[] fileLogs = file.listFiles(new FilenameFilter() {

			public boolean isEnable(String filename) {
				return filename.endsWith(".log");
			}

			public boolean isDay(String filename) {
				return filename.contains(day);
			}

			public boolean accept(File dir, String filename) {
				return isEnable(filename) && isDay(filename);
			}
		});
		if(fileLogs != null && fileLogs.length > 0){
			boolean zip = LogZipUtils.zipFileList(zipFile, fileLogs);
			if (zip) {
				deleteLogFile(fileLogs);
			}else{
				File f = new File(zipFile);
				// An empty archive left by a failed zip is removed; the logs stay for a later
				// pass.
				if(f.exists() && f.length() == 0){
					f.delete();
				}
			}
		}
	}

	private void postZipFile(File file) throws IOException {
		File[] fs = file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".zip");
			}
		});
		if (fs != null && fs.length > 0) {
			for (File zFile : fs) {
				if (zFile.exists() && zFile.isFile() && zFile.length() > 0) {
					if(upload_count <= UPLOAD_MAX_COUNT){
						long stime = System.currentTimeMillis();
						int response = LogPostUtils.post2(Config.getStaticsticsPostUrl(), zFile);
						if (HttpStatus.SC_OK == response) {
							zFile.delete();
							upload_count = 0;
						}else{
							upload_count++;
						}
					}else{
						upload_count = 0;
					}
				}
			}
		}
	}

	private void deleteOutFile(File file) {
		File[] needZipFile = file.listFiles(new FilenameFilter() {
			public boolean isEnable(String filename) {
				return filename.endsWith(".log") || filename.endsWith(".zip");
			}

			public boolean isOutDayFile(String filename) {
				boolean ret = false;
				try {
					String dateStr = filename.split("\\.")[0];
					Date createFileDate = LogFile.SDF.parse(dateStr);
					// Age is measured from midnight of the name's date, so with N of 0 any file
					// dated today or earlier qualifies. Names whose text before the first dot is
					// not yyyyMMdd fail to parse and are kept.
					if (new Date().getTime() - createFileDate.getTime() > 1000L * 60 * 60 * 24 * Config.getStatiticsDay()) {
						ret = true;
					}
				} catch (ParseException e) {
				    e.printStackTrace();
                }

				return ret;
			}

			public boolean accept(File dir, String filename) {
				return isEnable(filename) && isOutDayFile(filename);
			}
		});
		deleteLogFile(needZipFile);
	}

	private void deleteLogFile(File[] needZipFile) {
		if(needZipFile != null && needZipFile.length > 0){
			for (int i = 0; i < needZipFile.length; i++) {
				if(needZipFile[i] != null && needZipFile[i].exists() && needZipFile[i].isFile()){
					needZipFile[i].delete();
				}
			}
			
		}
	}

	
	public String getDayZipFilePath(int d) {
		StringBuffer zipfile = new StringBuffer();
		zipfile.append(getSdcardPath()).append("/.xiangce/statistics/").append(getDay(d)).append(".zip");
		return zipfile.toString();
	}
	
	public static String getDay(int d) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls across month and year boundaries, so getDay(1) on the first of a
		// month gives the previous month's last day.
		cal.add(Calendar.DATE, -d);
		return LogFile.SDF.format(cal.getTime());
	}
	
	public static String getToday() {
		Calendar cal = Calendar.getInstance();
		return LogFile.SDF.format(cal.getTime());
	}
}
