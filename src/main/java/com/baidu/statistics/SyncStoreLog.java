/*
 * Buffers log lines in a static list and writes them in one batch to the most recently supplied
 * LogFile. Each setStoreLog call notifies the registered LogDataSetObserver. The observer writes
 * on a new thread once more than 40 lines are cached, or at once on the caller's thread after
 * notifiyDataSetChanged(true).
 */
package com.baidu.statistics;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class SyncStoreLog {

	private final String TAG = SyncStoreLog.class.getSimpleName();
	private final static int CACHE_SIZE = 40;
	private static ArrayList<String> vsCache = new ArrayList<String>(CACHE_SIZE);
	private static SyncStoreLog instance = null;
	private LogFile logFile = null;
	private boolean forceExecute = false;
	private DataSetObservable obserable = new DataSetObservable();


	private SyncStoreLog() {
		DataSetObserver observer = new LogDataSetObserver();
		obserable.registerObserver(observer);
	}

	public synchronized void setStoreLog(LogFile file,String log) {
		if(TextUtils.isEmpty(log)){
			return;
		}
		// Only the latest file is kept, so lines cached for an earlier file are written to this
		// one.
		logFile = file;
		vsCache.add(log);
		notifiyDataSetChanged();
    }

	public void notifiyDataSetChanged() {
		forceExecute = false;
		obserable.notifyChanged();
    }

	public void notifiyDataSetChanged(boolean force) {
		forceExecute = force;
		obserable.notifyChanged();
    }

    /**
     * Locks the instance like setStoreLog, so a background write waits for a running setStoreLog
     * to finish.
     */
    private synchronized void appendLog() {
    	// Returns without clearing when the file is missing, so lines stay cached until it exists.
    	if(logFile == null || logFile.file == null || (!logFile.file.exists())){
    		return;
    	}

    	BufferedWriter out = null;
        try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.file, true), "UTF-8"));
			Iterator<String> i = vsCache.iterator();
			String content = null;
			while(i.hasNext()){
	            content = i.next();
				try{
				    out.write(content);
				}catch(Exception e){
				    
				}
			}
			out.flush();
        }  catch (Exception e) {
            
        } finally {
        	if( out != null ){
        		
        		try {
	                out.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
        	}
        	// Sits in finally, so the lines are dropped after any write attempt, failed ones
        	// included.
        	vsCache.clear();
        }
    }

    public static synchronized SyncStoreLog getInstance() {
    	if (instance == null) {
    		instance = new SyncStoreLog();
    	}
    	return instance;
    }

    class LogDataSetObserver extends DataSetObserver {

       @Override
       public void onChanged() {
    	   if(forceExecute){
    		   forceExecute = false;
    		   appendLog();
    	   }else if(vsCache.size() > CACHE_SIZE){
    		   Thread t = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        appendLog();
                    }
                });
    		   t.start();
    		   
    	   }
       }

       @Override
       public void onInvalidated() {
    	   super.onInvalidated();
       }
    }
}
