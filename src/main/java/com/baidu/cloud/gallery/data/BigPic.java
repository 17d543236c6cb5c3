/*
 * Loads a full-size bitmap for a PicInfo from a local file or a URL, keeping a file cache on disk
 * in both cases. getThumbBitmap first calls setLargeUrl. Local pictures then use a per-path cache
 * file, and remote ones use a file named from the URL hash or fall back to getNetBitmap(true). The
 * two getNetBitmap variants download through HttpCloudClient or HttpURLConnection. Cache files
 * that fail to decode are deleted, so the next call fetches them again.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.network.HttpCloudClient;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class BigPic extends PicInfo {
	private static final String TAG = "bigpic";
	private HttpCloudClient client;
	private  boolean hasLocal(String path)
	{
		File file = new File(path);
		if(file.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	private HttpURLConnection conn = null;
	
	@Override
	public void cancle() {
		LogUtils.d(TAG, "stop cancel " + localPath);
		// Only getNetBitmap() polls stop, after each buffer write; its finally block clears the
		// flag and deletes the partial file.
		stop = true;
	}
	
	@Override
	public Bitmap getThumbBitmap(Context c) {
		Bitmap bm = null;
	    this.setLargeUrl();
		if(isLocal)
		{
			// On a hit the cached file is decoded as RGB_565 and deleted if it does not decode; an
			// OutOfMemoryError leaves bm null.
			String cachedPath = Directories.getBigPicCachedFilePath(localPath);			
			File file = new File(cachedPath);
			if(file.exists())
			{
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = BitmapFactory.decodeFile(cachedPath, opts);
					if(bm == null)
					{
						file.delete();
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				
			}
			else
			{
				// Cache miss: build the thumbnail from localPath and write it so later calls hit
				// the cache.
				bm = BitmapUtils.getPicThumb(c, localPath);
				BitmapUtils.saveBitmap(bm, cachedPath);
			}		
		}
		else
		{
			// The cache name is the URL's hashCode plus ".jpg" or ".png", with ".jpg" winning if
			// both appear. For example, hash 12345 with ".png" maps to cacheDir/12345.png. Both
			// getNetBitmap methods repeat this naming, so it must stay identical in all three
			// places for hits to be found.
			String suffix="";
			if(mCurrentLoadUrl.contains(".jpg"))
				suffix=".jpg";
			else if(mCurrentLoadUrl.contains(".png"))
				suffix=".png";
			String id = String.valueOf(mCurrentLoadUrl.hashCode()) + suffix;
			String path = Directories.getCacheDir()+"/"+id;
			boolean has_cache = hasLocal(path);
			if(has_cache)
			{
				LogUtils.d(TAG, "1111 has cache in dir"+localPath);
				File file = new File(path);
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = BitmapFactory.decodeFile(path, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					return null;
				}

				if(bm == null)
				{
					file.delete();
				}
			}
			else
			{
				bm = getNetBitmap(true);
				if(bm == null)
				{
					LogUtils.d(TAG, "network file " +localPath+" is null");
				}
			}


		}
		return bm;
	}
	/**
	 * Tries the hash-named cache file first, then downloads through HttpCloudClient and decodes
	 * the bytes in memory. Caught exceptions are logged and yield whatever bm holds, null if
	 * decoding never happened.
	 */
	@SuppressWarnings("static-access")
	public Bitmap getNetBitmap(boolean requestMethod)
	{
		Bitmap bm = null;
		String suffix="";
		if(mCurrentLoadUrl.contains(".jpg"))
			suffix=".jpg";
		else if(mCurrentLoadUrl.contains(".png"))
			suffix=".png";
		String id = String.valueOf(mCurrentLoadUrl.hashCode()) + suffix;
		String path = Directories.getCacheDir()+"/"+id;
		boolean has_cache = false;
		if(TextUtils.isEmpty(mCurrentLoadUrl))
		{
			return bm;
		}
		try {
			
			has_cache = hasLocal(path);
			File file=null;
			if(has_cache)
			{
				file = new File(path);
				try {
					LogUtils.d(TAG, "on disk");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = BitmapFactory.decodeFile(path, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					return bm;
				}

				if(bm == null)
				{
					file.delete();
				}
			}
			else
			{
				LogUtils.d(TAG, "mCurrentLoadUrl:" + mCurrentLoadUrl);
				mRequest = new HttpGet(mCurrentLoadUrl);
				mRequest.setHeader("Cookie", "BDUSS=" + NetworkHolder.bduss);
				mRequest.setHeader("Referer", "http://xiangce.baidu.com");
				client = new HttpCloudClient();
				byte[] data = client.excuteHttpRequest(mRequest);
				if(data != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDither = false;
					opts.inPurgeable = true;
					bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					// A low-priority thread writes the bitmap as JPEG quality 100, so this method
					// returns before the file exists. If the bitmap is already recycled, an empty
					// file results, which fails to decode later and is deleted.
					final Bitmap tmp = bm; 
					final File file1 = new File(path);
					// save the downloaded picture to the cache in the background
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							FileOutputStream fos = null;
							try {
								if(!file1.exists()) {
									file1.createNewFile();
								}
								fos = new FileOutputStream(file1);
								if(tmp != null && !tmp.isRecycled()) {
									tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								}
								fos.close();
								fos = null;
							} catch (IOException e1) {
								e1.printStackTrace();
							}finally{
								if(fos !=null)
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					});
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}

			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch(Exception e){
			LogUtils.e(TAG, "download pic:"+e.toString());
		}
	
		return bm;
	}
	
	/**
	 * Streams the body into the cache file in 200 KB chunks, with 20 s timeouts, then decodes it
	 * as RGB_565. It returns null and deletes the file on a non-200 status, on cancellation, on
	 * decode failure or on a caught error.
	 */
	public Bitmap getNetBitmap() {
		Bitmap bm = null;
		String cache = null;
		String suffix="";
		if(mCurrentLoadUrl.contains(".jpg"))
			suffix=".jpg";
		else if(mCurrentLoadUrl.contains(".png"))
			suffix=".png";
		String id = String.valueOf(mCurrentLoadUrl.hashCode()) + suffix;
		String path = Directories.getCacheDir()+"/"+id;
		File file = new File(path);
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			LogUtils.d(TAG, "2222 get pic  | " + localPath);
			file.createNewFile();
			fos = new FileOutputStream(file);
			URL url = new URL(mCurrentLoadUrl);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.setDoInput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Cookie", "BDUSS=" + NetworkHolder.bduss);
            conn.setRequestProperty("Referer", "http://xiangce.baidu.com");
			conn.connect();
			if (conn.getResponseCode() == HttpStatus.SC_OK) {
				cache = conn.getHeaderField("Cache-Control");
				is = conn.getInputStream();
				int len = conn.getContentLength();
				byte[] buf = new byte[200 * 1024];
				int size = -1;
				int sum = 0;
				// The loop ends at end of stream or once sum reaches Content-Length. When len is
				// -1 (unknown), only end of stream ends it.
				while (((size = is.read(buf)) != -1)
						&& (len < 0 || sum < len)) {
					fos.write(buf, 0, size);
					sum += size;
					if(stop)
					{
						LogUtils.d(TAG, "1111 get pic  | " + localPath+"stop "+"at size "+sum);
						break;
					}
					LogUtils.d(TAG, "2222 get pic  | " + localPath+"at size "+sum + "total " + len );
				}
				LogUtils.d(TAG, "33333 get pic  | " + localPath+"at size "+sum + "total " + len +"over");
				if(!stop){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bm = BitmapFactory.decodeFile(path, opts);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Clears stop so the next call starts fresh, and removes the partial file.
			if(stop) {
				stop = false;
				file.delete();
			}
			if (fos != null) {
				try {
					fos.close();
					// A Cache-Control of "no-cache" in any case removes the file once it has been
					// decoded.
					if(cache!=null&&cache.equalsIgnoreCase("no-cache"))
						file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(bm == null)
		{
			file.delete();
		}
		return bm;
	}
}
