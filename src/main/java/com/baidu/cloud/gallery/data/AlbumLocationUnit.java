/*
 * Serializable record linking an album's network URL to its local path, local bucket id and cover
 * image path, plus white-list and lock flags that start false.
 */
package com.baidu.cloud.gallery.data;

import java.io.Serializable;

public class AlbumLocationUnit implements Serializable{
	
	private static final long serialVersionUID = 8385116850010300750L;
	
	public boolean isWhiteListAlbum = false;
	
	public boolean isLockAlbum = false;
	//网络相册的路径
	public String url;
	//本地相册的路径
	public String localpath;
	//本地的bucketId
	public String localbucketId;
	
	public String coverPath;

	
	public AlbumLocationUnit() {
	}
	
	public AlbumLocationUnit(String neturl) {
		url = neturl;
	}
	
	/**
	 * Parameter order is id, path, cover, then network URL, which is not the field order.
	 */
	public AlbumLocationUnit(String id,String path,String cover,String neturl) {
		url = neturl;
		localpath = path;
		localbucketId = id;
		coverPath= cover;
	}
}
