package com.baidu.cloud.gallery.settings;

/**
 * One local picture folder offered for auto backup.
 */
public class LocalAlbumInfo {
	public String bucketId;
	public String bucketName;
	public String coverPath;

	public LocalAlbumInfo(String bucketId, String bucketName, String coverPath) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.coverPath = coverPath;
	}
}
