/*
 * Moves a list of pictures into one target directory on its own thread, counting each file as
 * moved, failed or skipped. When the loop ends it reports the counts to the listener on the
 * handler's thread. Each move copies the file, deletes the source, asks the media scanner to index
 * the new file and removes the old media entry. Cancelling the progress dialog stops the loop
 * before the next file and, after a delay, hands the listener the pictures that were not moved.
 */
package com.baidu.cloud.gallery.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.cloud.gallery.PicsOfGalleryActivity;
import com.baidu.cloud.gallery.data.PicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MoveFIleThread extends Thread {
	PicsOfGalleryActivity.FileOperateListener mFileOperateListener;
	ArrayList<PicInfo> mlist;
	String rstPath = "";
	ArrayList<PicInfo> fail_list;
	int num_success = 0;
	int num_fail = 0;
	int num_skip = 0;
	volatile boolean stop = false;
	private Context mContext;
	Handler mHandler;
	ProgressDialog mProgressDialog;
	public MoveFIleThread(String rstPath, ArrayList<PicInfo> list, 
			PicsOfGalleryActivity.FileOperateListener l, Context c, Handler h,ProgressDialog pd) {
		mFileOperateListener = l;
		mlist = list;
		this.rstPath = rstPath;
		mContext = c;
		mHandler = h;
		mProgressDialog = pd;
		// Runs 500 ms later on the handler so the file already in progress can finish. Example:
		// with 10 pictures and 4 counted, 1 of them failed, fail is 6 and pictures 4 to 9 are
		// collected; the failed one is appended and fail becomes 7. When every picture has been
		// counted, the listener gets 0 and null.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
				public void onCancel(DialogInterface dialog) {
			    	stop = true;
			    	mHandler.postDelayed(new Runnable(){
			    		@Override
			    		public void run() {
			    			int already = num_success + num_fail + num_skip;
			    			ArrayList<PicInfo> remainToDo = new ArrayList<PicInfo>();
			    			ArrayList<PicInfo> allPics = (ArrayList<PicInfo>)(mlist.clone());
			    			int fail = mlist.size() - already;
			    			if(fail == 0 ){//all pics have been processed
			    			  mFileOperateListener.onFileStopMove(fail,null);
			    			  return;
			    			}else{
			    				for(int i=already;i<allPics.size();i++){
						    		   remainToDo.add(allPics.get(i));
						    	    }
			    				if(fail_list != null){
			    					remainToDo.addAll(fail_list);//add the pics failed
			    					fail += num_fail;
			    				}
			    				mFileOperateListener.onFileStopMove(fail,remainToDo);
			    				allPics.clear();
			    			}
			    		}
			    	},500);
					
			}});
		stop = false;
	}
	public void run(){
		for(PicInfo pic : mlist){
			// Checked once per picture, so a cancel never cuts off a copy that has started, and a
			// stopped run posts no finished callback.
			if(stop)return;
			String srcPath = pic.localPath;
			String name = pic.name;
			// With no name, the text after the last slash is used; a null path throws inside the
			// try and counts as skipped.
			if(TextUtils.isEmpty(name)){
				try{
				int dex = srcPath.lastIndexOf("/");
				name = srcPath.substring(dex+1);
				}catch(Exception e){
					num_skip++;
					continue;
				}
			}
			if(fileCopy(srcPath, name,pic.sid)){
				   num_success++;
			}else{
				num_fail++;
				if(fail_list == null)
					fail_list = new ArrayList<PicInfo>();
				fail_list.add(pic);
			}
			
		}
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				mFileOperateListener.onFileOperateFinished(num_success, num_fail, mlist.size(),fail_list);
			}});
		super.run();
	}
	
	// 剪切文件
	public  boolean fileCopy(String srcPath, String name, String id) {
		File srcf = new File(srcPath);
		File rstf = new File(getNewFileName(name));
		if (srcf != null && srcf.exists()) {
			LogUtils.d("filecopy","move file src "+ srcf + "dest "+rstf);
			FileInputStream fins = null;
			FileOutputStream fouts = null;
			try {
				fins = new FileInputStream(srcf);
				fouts = new FileOutputStream(rstf);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = fins.read(buffer)) != -1) {
					fouts.write(buffer, 0, length);	
				}
				fins.close();
				fouts.close();
				
				srcf.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				BitmapUtils.closeQuietly(fins);
				BitmapUtils.closeQuietly(fouts);
			}
		} else {
			return false;
		}
		FileRenameUtil.rename(srcPath,rstf.getAbsolutePath(),FileRenameUtil.Small);
		// 更新媒体库
		sendBroadcast(Uri.fromFile(rstf));
		LocalAlbumsUtil.deleteImageWithId(id, mContext);
		
		return true;
	}
	/**
	 * Adds a counter before the extension until the path is free, each time working on the path
	 * already changed. Example: if x.jpg is taken the result is x_1.jpg, and if that is taken too,
	 * x_1_2.jpg; a name with no dot gives x1, then x12.
	 */
	public  String getNewFileName(String name){
		String newPath = rstPath+"/"  + name ;
		
		
		int i=1;
		while(isFileExist(newPath)){
			int index = newPath.lastIndexOf(".");
			if(index > newPath.lastIndexOf("/")){
			  newPath = newPath.substring(0,index)+"_"+i + newPath.substring(index);//防止文件重名
			}else{
				newPath = newPath+i;
			}
			i++;
		}
		
		
		return newPath;
	}
	private boolean isFileExist(String path){
		File f = new File(path);
		return f.exists();
		
	}
	private  void sendBroadcast(Uri data) {

		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
}
