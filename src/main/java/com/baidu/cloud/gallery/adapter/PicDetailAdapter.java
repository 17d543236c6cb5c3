/*
 * Supplies the pages of a ViewPager that shows one picture per PicInfo, zoomable through
 * PhotoView. instantiateItem takes a page view and calls setContent, which copies the PicInfo into
 * a BigPic and tags the image view with the picture's local path or large URL. It then shows a
 * cached bitmap or queues an ImageLoader job whose callback fades the image in on the UI thread.
 * destroyItem undoes this by dequeuing the job and clearing the tag. clean and prepare switch the
 * hide flag and force every page to rebuild. ImageDownLoader is a thread that fetches one picture
 * into the cache directory under the same file name that getCachedFilePath computes.
 */
package com.baidu.cloud.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.cloud.gallery.PicDetailActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.BigPic;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.lib.BitmapCache;
import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.lib.ImageLoader;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.NetworkHelpers;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicDetailAdapter extends ImagePagerAdapter implements View.OnClickListener {

	private OnPicClickListener mOnPicClickListener;
	private Context mContext;
	private List<PicInfo> mPicInfos;
	private ImageLoader mImageLoader;
	private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
	private String TAG = "picadapter";
	private HashMap<Integer, ImageDownLoader> mMap = new HashMap<Integer, ImageDownLoader>();
	private Bitmap mDefaultBg;
	private Handler mHandler = new Handler();
	private boolean hide = false;
	private View[] cacheView = new View[]{null,null,null};
	private BitmapCache mCache = BitmapCache.getInstance();

	/**
	 * mDefaultBg is a 50x50 RGB_565 placeholder shown while a picture loads; cx must be an
	 * Activity because load callbacks cast it to one.
	 */
	public PicDetailAdapter(Context cx, List<PicInfo> list) {
		this.mContext = cx;
		this.mPicInfos = list;
		mDefaultBg = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
		mImageLoader = new ImageLoader(cx.getApplicationContext());
	}

	
	/**
	 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes each page go
	 * through setContent again, where hide blanks the image and progress bar; the loader is
	 * stopped afterwards.
	 */
	public void clean() {
		hide = true;
		this.notifyDataSetChanged();
		if (mImageLoader != null) {
			mImageLoader.ternimate();
		}
	}
	
	public void prepare(){
		hide = false;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPicInfos == null ? 0 : mPicInfos.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == (View) arg1;
	}

	/**
	 * POSITION_NONE makes the pager drop and recreate every page on each data change, which is how
	 * clean and prepare reach pages already on screen.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.d(TAG,"instant item position "+position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Page views come from three slots chosen by position modulo 3, for example positions 1
		// and 4 both use slot 1; a new view is inflated when the slot is empty.
		View v = cacheView[position %3];
		if (v == null) {
			v = inflater.inflate(R.layout.pic_detail_item, null, false);
		}
		setContent(position, v);
		((ViewPager) container).addView(v);
		return v;
	}
	
	private void setContent(int position,View v){
		PhotoView iv = (PhotoView) v.findViewById(R.id.image);
		iv.setOnViewTapListener(mOnViewTapListener);
		final ProgressBar pb = (ProgressBar) v.findViewById(R.id.pbar);
		final PicInfo info = mPicInfos.get(position);
		final BigPic bigPic = new BigPic();
		bigPic.isLocal = info.isLocal;
		bigPic.isInCloud = true;
		bigPic.uid = info.uid;
		bigPic.sid = info.sid;
		bigPic.width = info.width;
		bigPic.height = info.height;
		bigPic.url_small = info.url_small;
		bigPic.url_large = info.url_large;
		bigPic.mCurrentLoadUrl = bigPic.url_large;
		bigPic.setPictureDesc(info.getPictureDesc());
		bigPic.localPath = info.localPath;
		// This value is both the view tag and what getImageView searches for, so the two must be
		// computed the same way.
		final String loadUrl = bigPic.isLocal ? bigPic.localPath:bigPic.url_large;
		if(hide){
			pb.setVisibility(View.GONE);
			iv.setImageBitmap(null);
			LogUtils.d(TAG,"hide item position "+position);
		}else{
			iv.setTag(loadUrl);
			LogUtils.d(TAG,"set content item position "+position);
			// The key is the picture's cache key plus "_picdetail", so these entries stay apart
			// from the plain getImageCacheKey keys.
			final Bitmap bm = mCache.get(getBitmapCacheKey(bigPic));
			LogUtils.v(TAG,"get key "+getBitmapCacheKey(bigPic)+"| "+bm);
			if(bm != null){
				// On a cache hit the image is zoomable from 1x to 3x and shown at once, without a
				// progress bar.
				iv.setZoomable(true);
				iv.setMinScale(1.0f);
				iv.setMaxScale(3.0f);
				iv.bind();
				iv.setImageBitmap(bm);
				pb.setVisibility(View.GONE);
			}else {
				iv.setImageBitmap(mDefaultBg);
				pb.setVisibility(View.VISIBLE);
				ImageLoader.WorkItem item = new ImageLoader.WorkItem(bigPic,iv,position,new ImageLoader.Callback() {
					
					@Override
					public void onFinished(final Bitmap bm) {
						// The bitmap is cached on the loader's thread before the UI-thread step
						// runs.
						mCache.put(getBitmapCacheKey(bigPic), bm);
						LogUtils.v(TAG, "picdetail |set key "
								+ getBitmapCacheKey(bigPic) + "| " + bm);
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final String loadUrl = bigPic.isLocal ? bigPic.localPath: bigPic.url_large;
								String tag = (String) iv.getTag();
								// By the time this runs the page view may show another position,
								// so the image is applied only if the tag still matches this
								// picture's path and a bitmap arrived.
								if (tag != null && tag.equals(loadUrl)&&bm!= null) {
									pb.setVisibility(View.GONE);
									BitmapDrawable imageDrawable = new BitmapDrawable(mContext.getResources(), bm);
									BitmapDrawable emptyDrawable = new BitmapDrawable(
											mContext.getResources());
									// Moving from an empty drawable to the image over 200 ms fades
									// the picture in.
									TransitionDrawable fadeInDrawable = new TransitionDrawable(
											new Drawable[] { emptyDrawable, imageDrawable });
									iv.setImageDrawable(fadeInDrawable);
								    fadeInDrawable.startTransition(200);
									LogUtils.d(TAG, "display pic "+position+"picdetail |" + "url:"+loadUrl);
									if (!bigPic.isLocal&& !TextUtils.isEmpty(loadUrl)) {
										String suffix = "";
										if (loadUrl.contains(".jpg")) {
											suffix = ".jpg";
										} else if (loadUrl.contains(".png")) {
											suffix = ".png";
										}
										String id = String.valueOf(loadUrl.hashCode()+ suffix);
										final String localPath = Directories.getCacheDir()+ "/" + id;
									}
								} else {
									// When a remote picture fails and there is no network, a toast
									// reports the network error.
									if (!bigPic.isLocal&& !NetworkHelpers.isNetworkAvailable(App.getInstance())) {
										ToastUtils.showToastCancleBefore(R.string.network_fail);
									}
									LogUtils.d(
											TAG,
											"display pic fail "
													+ position
													+ "tag " + tag+ "loadUrl "+loadUrl+ "bitmap " + String.valueOf(bm));
								}
							}
						});
					}
				});
				mImageLoader.enQueue(item);
			}
		}
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		// The image is cleared, and the pending load is removed only while position is still
		// inside the list.
		View v = (View) object;
		if (v != null) {
			View iv = v.findViewById(R.id.image);
			if (iv != null) {
				((ImageView) iv).setImageBitmap(null);
				LogUtils.d(TAG,"destroy Item position "+position);
			}
			{
				if(position < mPicInfos.size()){
					final PicInfo info = mPicInfos.get(position);
					final BigPic bigPic = new BigPic();
					bigPic.isLocal = info.isLocal;
					bigPic.isInCloud = true;
					bigPic.uid = info.uid;
					bigPic.sid = info.sid;
					bigPic.width = info.width;
					bigPic.height = info.height;
					bigPic.url_small = info.url_small;
					bigPic.url_large = info.url_large;
					bigPic.mCurrentLoadUrl = bigPic.url_large;
					bigPic.setPictureDesc(info.getPictureDesc());
					bigPic.localPath = info.localPath;
					// The tag is set to what setContent used before deQueue, then cleared so any
					// callback still in flight fails its tag check.
					iv.setTag(bigPic.isLocal? bigPic.localPath: bigPic.url_large);
					ImageLoader.WorkItem item = new ImageLoader.WorkItem(bigPic,iv,position,null);
					mImageLoader.deQueue(item);
					iv.setTag(null);
				}
			}
		}
		container.removeView(v);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener l) {
		this.mOnViewTapListener = l;
	}

	@Override
	public void onClick(View v) { }

	@Override
	public PhotoView getImageView(ViewGroup view, int position) {
		// The view is found by tag, so this returns null for positions out of range or whose page
		// is not attached.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		PicInfo info = mPicInfos.get(position);
		return (PhotoView) view.findViewWithTag(info.isLocal ? info.localPath : info.url_large);
	}

	public static interface OnPicClickListener {
		public void onPicClick();
	}

	@Override
	public void startUpdate(View container) { }

	@Override
	public void finishUpdate(View container) { }

	@Override
	public Parcelable saveState() { return null; }

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) { }

	public static interface imageLoadCallback {
		public void onProgressUpdate(int percent);
		public void onImageLoad(ImageView iv, Bitmap bmp);
	}

	
	/**
	 * Loads one picture off the UI thread and reports progress and the result through
	 * imageLoadCallback; cancel can stop it partway.
	 */
	class ImageDownLoader extends Thread {

		private FileOutputStream fos = null;
		private HttpURLConnection conn = null;
		private InputStream is = null;
		public boolean stop = false;
		public String mUri;
		public ImageView softView;
		private imageLoadCallback callback;
		public boolean mIslocal;
		
		public ImageDownLoader(String uri,ImageView v,boolean islocal,imageLoadCallback l){
			super();
			mUri = uri;
			softView = v;
			callback = l;
			mIslocal = islocal;
 		}
		/**
		 * Closing the stream and disconnecting ends a read blocked inside getNetBitmap, whose loop
		 * also checks stop.
		 */
		public void cancel(){
			stop = true;
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
		
		public void run(){
			super.run();
			// Local pictures use a copy at getBigPicCachedFilePath; a copy that will not decode is
			// deleted, and with no copy a thumbnail is made through BitmapUtils and saved there.
			if(mIslocal){
				Bitmap bm = null;
				String cachedPath = Directories.getBigPicCachedFilePath(mUri);
				File file = new File(cachedPath);
				if(file.exists()){
					try{
						bm = BitmapFactory.decodeFile(cachedPath);
						if(bm == null){
							file.delete();
						}
					}catch(OutOfMemoryError e){ e.printStackTrace(); }
					LogUtils.d(TAG, "local cached"+softView.getTag()+":"+cachedPath);
				}else{
					bm = BitmapUtils.getPicThumb(mContext,mUri);
					BitmapUtils.saveBitmap(bm, cachedPath);
					LogUtils.d(TAG, "local created"+softView.getTag()+":"+cachedPath);
				}
				// On failure the toast appears only if this view's page is the one selected in
				// PicDetailActivity.
				if(bm!= null) {
					callback.onProgressUpdate(100);
					callback.onImageLoad(softView, bm);
				}else{
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onProgressUpdate(100);
							int pos = -1;
							if(softView!= null){
								pos = (Integer)softView.getTag();
							}
							if(((PicDetailActivity)mContext).getSelectIndex() == pos){
								ToastUtils.show(mContext.getString(R.string.local_image_load_fail));
							}
						}
					});
				}
			}else{
				// The cache name is the URL's hashCode followed by .jpg or .png when the URL
				// contains one; if the hashCode were 12345, a URL containing ".jpg" maps to
				// "12345.jpg".
				String suffix = "";
				if (mUri.contains(".jpg")) {
					suffix = ".jpg";
				}else if (mUri.contains(".png")) {
					suffix = ".png";
				}
				String id = String.valueOf(mUri.hashCode()) + suffix;
				// A cached file is decoded and, if it will not decode, deleted; with no cached
				// file the picture is downloaded unless the SD card is full, which only shows a
				// toast.
				if(hasLocal(id)){
					String path = getCachePath(id);
					File file = new File(path);
					Bitmap bm = null;
					if(file.exists()){
						try {
							bm = BitmapFactory.decodeFile(path);
							callback.onProgressUpdate(100);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
						}
						if(bm == null){
							file.delete();
						}else{
						  callback.onImageLoad(softView, bm);
						}
					}
				}else{
					if(PhoneBasicUtil.isSdcardFull()){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								ToastUtils.show(R.string.sdcard_full_text);
							}
						});
					}else{
						getNetBitmap();
					}
				}
			}

		}

		private boolean hasLocal(String id){
			String path = getCachePath(id);
			File file = new File(path);
			if(file.exists()){
				return true;
			}
			return false;
		}
		
		private String getCachePath(String id){
			String savefolder = Directories.getCacheDir();
			return savefolder +"/"+id;
		}
		
		public void getNetBitmap() {
			String cache = null;
			// The suffix is found the same way as in run(), so the file is saved under the
			// name that run() and getCachedFilePath look up.
			String suffix = "";
			if (mUri.contains(".jpg")) {
				suffix = ".jpg";
			}else if (mUri.contains(".png")) {
				suffix = ".png";
			}
			String id = String.valueOf(mUri.hashCode())+suffix;
			String path = getCachePath(id);
			File file = new File(path);
			try {
				// The file is created before the request and filled as bytes arrive, so the
				// finally block can remove it.
				file.createNewFile();
				fos = new FileOutputStream(file);
				conn = (HttpURLConnection) (new URL(mUri).openConnection());
				conn.setDoInput(true);
				conn.setConnectTimeout(30 * 1000); //超时设置
				conn.setReadTimeout(30 * 1000);
				// The request carries the BDUSS cookie held by NetworkHolder.
				conn.setRequestProperty("Cookie", "BDUSS="+NetworkHolder.bduss);
				conn.connect();
				int status = conn.getResponseCode();
				if(status == HttpURLConnection.HTTP_OK){
					cache = conn.getHeaderField("Cache-Control");
					is = conn.getInputStream();
					// Content length is -1 when the server does not send it, and then no progress
					// is reported.
					int len = conn.getContentLength();
					int sum = 0;
					int realy_len = 0;
					byte[] buf = new byte[1024];
					while ((realy_len = is.read(buf)) != -1 && !stop) {
						fos.write(buf, 0, realy_len);
						sum += realy_len;
						if(len != -1){
							// Float division keeps the fraction; with sum 512 and len 2048 the
							// progress is 25, where integer division would give 0.
							int progress = (int) (((float) sum / (float) len) * 100);
							callback.onProgressUpdate(progress);
						}
					}
					// A stopped download is not decoded; a decoded bitmap with no target view is
					// recycled.
					Bitmap rst = stop ? null : BitmapFactory.decodeFile(path);
					if(rst != null){
						if(softView!= null){
							callback.onImageLoad(softView, rst);
						}
						else{
							if(rst != null){
								rst.recycle();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			finally{
				if (fos != null) {
					try {
						fos.close();
						// cancelled downloads and responses marked no-cache are not kept on disk
						if(stop || (cache != null && cache.equalsIgnoreCase("no-cache"))){
							file.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			}
		}
	}
	/**
	 * Appends "_picdetail" to the picture's own cache key.
	 */
	private String getBitmapCacheKey(PicInfo pic){
		return pic.getImageCacheKey()+"_picdetail";
	}
	/**
	 * Uses url_large whatever the picture's isLocal value.
	 */
	public String getCachedFilePath(int position){
		String loadUrl = mPicInfos.get(position).url_large;
		return getCachedFilePath(loadUrl);
	}
	/**
	 * Builds the same name as ImageDownLoader, so it points at the file a download saved; adding
	 * the suffix to the int before valueOf gives the same text as appending it afterwards.
	 */
	public static String getCachedFilePath(String url){
		String suffix = "";
		if (url.contains(".jpg")) {
			suffix = ".jpg";
		} else if (url.contains(".png")) {
			suffix = ".png";
		}
		String id = String.valueOf(url.hashCode()+ suffix);
		String localPath = Directories.getCacheDir()+ "/" + id;
		return localPath;
	}
}
