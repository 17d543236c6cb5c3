/*
 * Album entry built on CloudImage that is either local or remote, and isLocal decides which fields
 * of mAlbumLocationUnit drive loading and cache keys. setLoadUrl copies the unit's network URL
 * into mCurrentLoadUrl, which getImageCacheKey and the remote branch of getThumbBitmap then read.
 * Local albums use the unit's cover path instead. A static helper tests album names for forbidden
 * characters.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.BitmapUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

public class AlbumObj extends CloudImage implements Serializable{
	
	private static final long serialVersionUID = -2454438974208022710L;
	
	private static Pattern patternName = null;
	
	public static int Normal = 0;
	
	public static int Create = 1;
	
	public static int Local_Not_Common = 2;
	
	public static final int PERMISSION_PRIVATE = 0;

	public static final int PERMISSION_OPEN = 1;
	
	public int special_action = 0;
	
	public long dateToken;
	
	public String name = "";

	private String pathkey = null;
	
	public int num;
	
	public int public_num = 0;
	
	public String albumId;
	
	public int permission = PERMISSION_PRIVATE;
	
	public int enable_update_permission = 1;
	
	public String ann;
	
	public boolean isLocal;
	
	public AlbumLocationUnit mAlbumLocationUnit;
	
	public int newPostNum = -1;

	/**
	 * 在网络相册的情况下，是否可以添加到群
	 */
	public boolean is_auto_audit;
	
	/**
	 * 当前用户是否已是该添加到的网络相册的群成员
	 */
	public boolean is_member;

	/**
	 * Group albums: the user's role, 0 member, 1 manager, 2 creator; only 1 and 2 may manage.
	 */
	public int identity;

	/**
	 * Group albums, 1 or 0: whether members may invite / upload, and whether this user may.
	 */
	public int isAllowInvite;

	public int isAllowUpload;

	public int isSelfAllowInvite;

	public int isSelfAllowUpload;

	/**
	 * Group albums: member and post counts as the server sends them.
	 */
	public String usersNum;

	public String postsNum;
	
    public boolean isSystem;
	
	@Override
	public String toString(){
		return "isLocal="+String.valueOf(isLocal)+",name="+name+",num="+String.valueOf(num);
	}
	
	public String getImageCacheKey() {
		// The key is computed once and kept in pathkey, so later changes to isLocal, the URL or
		// the cover leave it unchanged. A remote album with no load URL yet gets the current time
		// in milliseconds as its key. The local branch needs mAlbumLocationUnit to be set.
		if(pathkey == null){
			if(!isLocal){
				if(mCurrentLoadUrl==null)
					pathkey=System.currentTimeMillis()+"";
				else
				    pathkey = Directories.getCachedFilePath(mCurrentLoadUrl);
				
			}else{
				pathkey = "local:"+mAlbumLocationUnit.coverPath;
			}
		}
		return pathkey;
	}

	@Override
	protected void setLoadUrl() {
		mCurrentLoadUrl = mAlbumLocationUnit.url;
	}

	@Override
	public Bitmap getThumbBitmap(Context c) {
		Bitmap ret = null;
		if(isLocal){
			// Local covers are cached under a path derived from coverPath plus "_cover". On a
			// miss, a 250x250 thumbnail is built and saved for the next call. An empty cover path
			// returns null.
			if (!TextUtils.isEmpty(mAlbumLocationUnit.coverPath)) {
				String cachePath = Directories.getCachedFilePath(mAlbumLocationUnit.coverPath+"_cover");
				ret = BitmapUtils.getLocalBitmap(cachePath);
				if (ret == null) {
					ret = BitmapUtils.getAlbumThumb(c, mAlbumLocationUnit.coverPath, 250, 250);
					if (ret != null) {
						BitmapUtils.saveBitmap(ret, cachePath);
					}
				}
			}
		}else{
			if (!TextUtils.isEmpty(mCurrentLoadUrl)) {
				ret = super.getThumbBitmap(c);
			}
		}
		return ret;
	}
	
	/**
	 * 判断是否是非法名称
	 * @param albumName
	 * @return
	 */
	public static boolean isIllegalName(String albumName) {
		if (patternName == null) {
			// Compiled on first use; matches any of \ / : * ? " < > |, so "a:b" is illegal and
			// "trip" is not.
			patternName = Pattern.compile("\\\\|\\/|\\:|\\*|\\?|\\\"|\\<|\\>|\\|");
		}
		return patternName.matcher(albumName).find();
	}
}
