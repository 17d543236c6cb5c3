/*
 * Loads image data for one fixed kind of request and merges each returned batch into a shared
 * list. For own-user data it also saves the batch for offline use. The constructor picks one
 * DataCreator subclass from the action constant. getData runs that creator's fetch, adds each
 * batch to mList (cleared only on refresh) and passes mList to the listener. It then hands results
 * to writeData, which saves albums and group album lists directly and picture lists through a
 * background thread. The creator's lastmode field records whether the last load was online or
 * offline, and getData checks it before starting picture loads. getLocalAlbumsData is separate: it
 * scans device buckets on a worker thread and posts the result to the caller's Handler.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.LocalAlbumsUtil;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataProxy {

    /**
     * The action constants choose the creator in generateDataCreator and the save branch in
     * writeData. Only the first three have a save branch.
     */
    public static final int ACTION_GET_ALBUM_DATA = 1;

    public static final int ACTION_GET_PIC_DATA = 2;

    public static final int ACTION_GET_ALL_GROUP_ALBUM_DATA = 3;
    
    public static final int ACTION_GET_GROUP_ALBUM_DATA = 4;
    
    public static final int ACTION_GET_GROUP_ALBUM_DATA_PICS = 5;
    
    public static final int ACTION_GET_GROUP_ALBUM_POST_DATA_PICS = 6;

    boolean isOther = false;

    String uid;

    private Context mContext = null;

    private DataCreator mDataCreator = null;
    
    /**
     * Holds results across getData calls. The listener receives this same list instance, not a
     * copy.
     */
    public List<Image> mList ;

    public int action = 0;
    
    boolean is_offline_noticed = false;

    /**
     * A creator calls getRequestParams on itself before building a request so the caller can fill
     * its fields, as GroupAlbumDataCreator does.
     */
    public interface OnDataLoadedListener {
        public void onDataLoaded(List<? extends Image> paramList, int resultcode, String errormsg);

        public void getRequestParams(DataCreator dataCreator);
    }
    
    /**
     * Empty adapter, so callers override only the callback they need.
     */
    public static class SimpleDataLoadedListener implements OnDataLoadedListener{

        @Override
        public void onDataLoaded(List<? extends Image> paramList, int resultcode, String errormsg) {
            
        }

        @Override
        public void getRequestParams(DataCreator dataCreator) {

        }
        
    }

    public DataProxy(Context c, int action, boolean isOther, String uid) {
        this.mContext = c;
        this.isOther = isOther;
        this.uid = uid;
        this.action = action;
        generateDataCreator();
        mList = new ArrayList<Image>();
    }
    
    /**
     * The bucket scan runs off the calling thread. The listener runs on the Handler's thread and
     * always receives SUCCESS.
     */
    public void getLocalAlbumsData(final Handler handler ,final  OnDataLoadedListener l ,final Context c ){
        new Thread(new Runnable() {

            @Override
            public void run() {
               
                final List<AlbumObj> list = LocalAlbumsUtil.getBuckets(c);
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        l.onDataLoaded(list, DataCreator.SUCCESS, null);
                    }
                });
            }
        }).start();
    }

    public void getData(final OnDataLoadedListener l, final boolean isrefresh) {
        // 若没有网络，则直接返回
        if(action == ACTION_GET_PIC_DATA && PhoneBasicUtil.getAccessableNetwork(mContext) == -1 && mDataCreator.lastmode==DataCreator.NONE_OFFLINE &&((PicsDataCreator)mDataCreator).startTime != null){
            // A picture load with no network, a previous online load and a non-null startTime
            // reports NET_ERROR without calling the creator.
            l.onDataLoaded(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
        }else if(isOther && PhoneBasicUtil.getAccessableNetwork(mContext) == -1){
            // Another user's data cannot come from the offline copy, so it needs a network.
            l.onDataLoaded(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
        }else{
            mDataCreator.getImageListData(l, new DataCreator.DataCreatorListerner() {

                @Override
                public void onDataCreateFinished(final List<? extends Image> list, int resultcode, String errormsg) {

                    // A successful refresh replaces the old pages instead of adding to them.
                    if (resultcode == DataCreator.SUCCESS) {
                        if (isrefresh) {
                            mList.clear();
                        }
                        mDataCreator.lastmode = DataCreator.NONE_OFFLINE;
                    }else if (resultcode == DataCreator.OFF_LINE) {
                        // 1为离线错误
                        if (isOther) {
                            // Offline data is never shown for another user: the load is reported
                            // as a network error, and nothing is merged or saved.
                            l.onDataLoaded(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
                            return;
                        }
                        if (isrefresh) {
                            mList.clear();
                        }

                        mDataCreator.lastmode = DataCreator.OFFLINE;

                        Activity activity = ActivityHashMap.getInstance().get(
                                WelcomActivity.class);

                        if (activity != null) {
                            WelcomActivity mainActivity = WelcomActivity.class
                                    .cast(activity);

                            if (mainActivity.getIndex() == 0) {
                                is_offline_noticed = true;
                            }
                        }

                        if (!is_offline_noticed) {
                            is_offline_noticed = true;
                        }

                    } else if (resultcode == DataCreator.NET_ERROR) {
                        // NET_ERROR still continues to the merge below, so the listener gets the
                        // current mList with the error code.
                        mDataCreator.lastmode = DataCreator.NONE_OFFLINE;
                    } else {
                        // Any other code reaches the listener without changing mList or saving
                        // anything.
                        l.onDataLoaded(null, resultcode, errormsg);
                        return;
                    }

                    // A null batch is skipped, but the listener still receives mList.
                    if (list != null) {
                        mList.addAll(list);
                    }
                    l.onDataLoaded(mList, resultcode, errormsg);

                    // Picture loads save only the new batch; the other actions save the whole
                    // accumulated list.
                    if (!isOther) {
                    	// 若为个人业务 ,则将取回的数据写入到本地，供离线使用
                        writeData(action == ACTION_GET_PIC_DATA ? list : mList,resultcode,errormsg);
                    }
                }

				// Gives the creator read access to the list it is adding to.
				@Override
				public List<Image> getCurrentList() {
					return mList;
				}
            });
        }

    }
    
    /**
     * Only SUCCESS results are saved, so offline and error loads never overwrite the saved copy.
     * The method is synchronized, so two callers cannot run it at the same time.
     */
    public synchronized void writeData(List<? extends Image> list , int resultcode , String errormsg){
		if (resultcode == DataCreator.SUCCESS) {
			switch (action) {
			case ACTION_GET_ALBUM_DATA:
				LocalObjectFileUtil.writeOfflineAlbumsData((List<AlbumObj>)list, false, mContext);
				break;
			case ACTION_GET_PIC_DATA:
				String albumId = ((PicsDataCreator) mDataCreator).albumId;
				// Picture data is saved only when mList holds something. The errormsg argument is
				// forwarded as the thread's next-time value.
				if (mList.size() !=0){
					
					writeDataThread mThread = new writeDataThread(albumId, (List<PicInfo>) list , errormsg);
					mThread.start();
				}

				break;
				
			case ACTION_GET_ALL_GROUP_ALBUM_DATA:
				// Raw List cast; the group album creator's items are passed through as they are.
				LocalObjectFileUtil.writeOfflineGroupAlbumsData((List)list, false, mContext);
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * If mList is empty, the album's cache file at user data dir + sid + "/" + albumId is deleted.
     * Otherwise piclist is written on a new thread, using the same false flag that full-list
     * writes use in writeDataThread.
     */
    public void writePicsData(final List<PicInfo> piclist , final String nexttime){
    	final String albumId = ((PicsDataCreator) mDataCreator).albumId;
    	if(mList.size() ==0 ){
    		String filepath = Directories.getUserDataDir()
					+ UserInfo.getUserSid(mContext)
					+ "/" + albumId;
			File f = new File(filepath);
			if(f.exists()){
				f.delete();
			}
    	}else{
    		new Thread(new Runnable() {

    			@Override
    			public void run() {
    				LocalObjectFileUtil.writePicsDataToLocal(piclist,
    						albumId, false, mContext,nexttime);
    			}
    		}).start();
    	}
    }
    
    /**
     * Both lists are copied when the thread is constructed, on the caller's thread, so later
     * changes to mList do not affect what gets written.
     */
    public class writeDataThread extends Thread{
    	
    	private List<PicInfo> mOneTimeList ;
    	
    	private List<PicInfo> mAllList ;
    	
    	private String mAlbumId;
    	
    	private String mNextTime;
    	
    	public writeDataThread(String albumId ,List<PicInfo> thislist ,String nexttime){
    		mAlbumId = albumId;
    		mOneTimeList = thislist != null ? new ArrayList<PicInfo>(thislist) : new ArrayList<PicInfo>();
    		mAllList = getAllPicInfoList();
    		mNextTime = nexttime;
    	}
    	
    	@Override
    	public void run(){
    		super.run();
    		// Number of pictures already stored for this album.
    		int nowLocalNum = LocalObjectFileUtil.getPicsNumberFromFile(mContext,mAlbumId);
    		// A list no larger than OFFLINE_MIN_PIC_NUM is always rewritten in full.
    		if(mAllList.size() <= LocalObjectFileUtil.OFFLINE_MIN_PIC_NUM){
    			
    			LocalObjectFileUtil.writePicsDataToLocal(mAllList, mAlbumId, false, mContext,mNextTime);
    			
    		}else {
    			// For example, a batch of 20 with 30 already stored compares 50 with
    			// OFFLINE_MAX_PIC_NUM. Reaching it rewrites the full list; falling short writes
    			// only the batch, with the flag set to true.
    			if((mOneTimeList.size() + nowLocalNum)>= LocalObjectFileUtil.OFFLINE_MAX_PIC_NUM ){
    				
    				LocalObjectFileUtil.writePicsDataToLocal(mAllList, mAlbumId, false, mContext,mNextTime);
    				
    			}else {
    				
    				LocalObjectFileUtil
    				.writePicsDataToLocal(mOneTimeList, mAlbumId,
    						true, mContext,mNextTime);
    			}
    		}
    	}
    }

    /**
     * An action outside the six constants leaves mDataCreator null, so getData and cancelRequest
     * require a known action.
     */
    private void generateDataCreator() {
        switch (action) {
            case ACTION_GET_ALBUM_DATA:
                // Only the album creator receives isOther, and only the album and group-list
                // creators receive uid.
                this.mDataCreator = new AlbumsDataCreator(this.mContext, this.isOther, this.uid);
                break;
            case ACTION_GET_PIC_DATA:
                this.mDataCreator = new PicsDataCreator(this.mContext);
                break;
            case ACTION_GET_ALL_GROUP_ALBUM_DATA:
            	this.mDataCreator = new GroupAlbumListDataCreator(this.mContext ,uid);
            	break;
            case ACTION_GET_GROUP_ALBUM_DATA:
            	this.mDataCreator = new GroupAlbumDataCreator(this.mContext);
            	break;
            case ACTION_GET_GROUP_ALBUM_DATA_PICS:
            	this.mDataCreator = new GroupAlbumPicsDataCreator(this.mContext);
            	break;
            case ACTION_GET_GROUP_ALBUM_POST_DATA_PICS:
            	this.mDataCreator = new GroupAlbumPostPicDataCreator(this.mContext);
            	break;
        }
    }

    public void cancelRequest() {
        this.mDataCreator.cancel();
    }

    /**
     * Casts every element to PicInfo, so this only works while mList holds picture results.
     */
    public List<PicInfo> getAllPicInfoList() {
        List<PicInfo> piclist = new ArrayList<PicInfo>();
        for (Image image : mList) {
            piclist.add((PicInfo) image);

        }
        return piclist;
    }

    /**
     * Calls that read mContext after this, such as getData, will fail, so call it last.
     */
    public void release() {
    	mContext = null;
    }

}
