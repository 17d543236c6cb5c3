/*
 * Base class that keeps tagged change listeners for a data list, using the same register,
 * remove-by-tag and notify steps as CloudAlbumListHelper. Subclasses call notifyDataChanged after
 * changing their data. release drops every listener.
 */
package com.baidu.cloud.gallery.dataproxy;

import java.util.ArrayList;
import java.util.List;

public abstract class DataListHelper {
	private List<DataChangedListener> dataObserverListenerList = new ArrayList<DataChangedListener>();
	
	public interface DataChangedListener{
        public String getTagString();
        public abstract void onChange();
    }
	
	public void addDataObserverListener(DataChangedListener ob) {
        dataObserverListenerList.add(ob);
    }

    public void removeDataObserverListener(String tag) {
        for(DataChangedListener l : dataObserverListenerList){
            if(l.getTagString().equals(tag)){
                dataObserverListenerList.remove(l);
                // Breaking out right after removing is required, because iterating further over
                // the modified list would throw ConcurrentModificationException.
                break;
            }
        }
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
}
