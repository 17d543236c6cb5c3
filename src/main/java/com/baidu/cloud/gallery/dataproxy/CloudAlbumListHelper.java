/*
 * Keeps one process-wide in-memory list of cloud albums and tells registered listeners when it
 * changes. Listeners register with a tag string and are removed by that tag. add, remove and clear
 * notify listeners, while setmNetAlbumList and addAll change the list silently. refresh loads
 * albums through DataProxy and replaces the whole list when the result is fresh or offline data.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumListHelper {
    private static CloudAlbumListHelper mCloudAlbumListHelper;
    private List<AlbumObj> netAlbumList = new ArrayList<AlbumObj>();
    private List<DataChangedListener> dataObserverListenerList = new ArrayList<CloudAlbumListHelper.DataChangedListener>();
    
    private CloudAlbumListHelper(){
    
    }
    public void addDataObserverListener(DataChangedListener ob) {
        // Listeners are not checked for duplicates; a listener added twice is notified twice.
        dataObserverListenerList.add(ob);
    }

    public void removeDataObserverListener(String tag) {
        for(DataChangedListener l : dataObserverListenerList){
            if(l.getTagString().equals(tag)){
                dataObserverListenerList.remove(l);
                // Stopping right after the removal is required, because continuing the for-each
                // loop over a modified ArrayList throws ConcurrentModificationException; only the
                // first listener with a matching tag is removed.
                break;
            }
        }
    }
    
    public List<AlbumObj> getNetAlbumList() {
        return netAlbumList;
    }
    
    /**
     * Replaces the contents without notifying listeners; the list object itself is kept, so
     * references from getNetAlbumList stay valid.
     */
    public void setmNetAlbumList(List<AlbumObj> paramNetAlbumList) {
        if(netAlbumList != null){
            netAlbumList.clear();
        }
        netAlbumList.addAll(paramNetAlbumList);
    }
    
    public void clear(){
        netAlbumList.clear();
        notifyDataChanged();
    }
    

    
    public static CloudAlbumListHelper getSingleton(){
        if(mCloudAlbumListHelper == null){
            mCloudAlbumListHelper = new CloudAlbumListHelper();
        }
        return mCloudAlbumListHelper;
    }
    
    public void add(AlbumObj ao){
        netAlbumList.add(ao);
        notifyDataChanged();
    }
    
    public void add(int pos,AlbumObj ao){
        netAlbumList.add(pos,ao);
        notifyDataChanged();
    }
    
    public void remove(AlbumObj ao){
        netAlbumList.remove(ao);
        notifyDataChanged();
    }
    
    public void addAll(ArrayList<AlbumObj> list){
        // Appends without notifying listeners.
        netAlbumList.addAll(list);
    }
    
    public void notifyDataChanged(){
        synchronized(dataObserverListenerList){
            for(DataChangedListener l : dataObserverListenerList){
                l.onChange();
            }
        }
    }
    public void release(){
        if(dataObserverListenerList != null){
            dataObserverListenerList.clear();
        }
    }
    
	
	public interface DataChangedListener{
        public String getTagString();
        public void onChange();
    }
	public void refresh(Context c, final DataProxy.OnDataLoadedListener l){
    	 // Requests album data for the signed-in user's sid.
    	 final DataProxy dataProxy = new DataProxy(c, DataProxy.ACTION_GET_ALBUM_DATA, false, UserInfo.getUserSid(c));
         dataProxy.getData(new DataProxy.OnDataLoadedListener(){

			@Override
			public void onDataLoaded(List<? extends Image> albums, int resultCode,
					String errorMsg) {
				// Accept both fresh and offline results
				if (resultCode <= DataCreator.OFFLINE) {
					netAlbumList.clear();
					// The cast is unchecked; every element is assumed to be an AlbumObj.
					netAlbumList.addAll((List<AlbumObj>)albums);
					notifyDataChanged();
					if(l != null)
						l.onDataLoaded(albums, resultCode, errorMsg);
				}
			}

			@Override
			public void getRequestParams(DataCreator d) {
				
			}
        	 
         },true);
    }
}
