/*
 * Sends images, web links and text to WeChat through the SDK's IWXAPI, which the constructor
 * creates and then registers in updateState. Each share method builds a WXMediaMessage around an
 * image, webpage or text object. The image and webpage shares also attach thumbnail bytes shrunk
 * until they fit THUMB_PIC_SIZE. The message is then wrapped in a SendMessageToWX.Req with a
 * timestamped transaction ID and passed to sendReq, and a toast is shown when sendReq returns
 * false. mAppState, set by updateState and read through getStyle, tells callers whether sharing
 * can work.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.garrilix.lib.file.ImageFile;
import cn.garrilix.lib.file.OtherException;
import cn.garrilix.motu.location.MyLocation;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.NetworkUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class WeChat extends Share {
	
	/**
	 * Value getWXAppSupportAPI returns when WeChat is not installed; updateState maps it to
	 * WECHAT_INSTALL_ERROR.
	 */
	private static final int APP_NOT_INSTALL_VERSION = 0x00;// 未安装微信
	
	/**
	 * Registered by updateState; the constructor creates the API with a null ID, so registration
	 * happens only there.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Holds WECHAT_SHARE_OK, WECHAT_REGISTER_ERROR, WECHAT_INSTALL_ERROR or WECHAT_TIMELINE_ERROR,
	 * written only by updateState.
	 */
	private int mAppState;

	/**
	 * updateState reports WECHAT_SHARE_OK when the installed app's API level is at or above this,
	 * and WECHAT_TIMELINE_ERROR for lower nonzero levels.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;// WXSdkVersion >=
	
	/**
	 * Size argument given to BitmapUtils.getBitmapBySize when ShareBitmap(Uri, boolean) loads the
	 * full image.
	 */
	private static final int PIC_SIZE = 500000;
	/**
	 * Thumbnail limit, compared with the JPEG byte length in ShareBitmap(Context, Uri, boolean)
	 * and with BitmapUtils.getBmpByteCount in getBmpThumbSize and the other thumbnail loops.
	 */
	private static final int THUMB_PIC_SIZE = 30000;
	
	private Context mContext;

	private IWXAPI mAPI;

	public static final int WECHAT_SHARE_OK = 0;

	public static final int WECHAT_REGISTER_ERROR = 1;
	/**未安装微信*/
	public static final int WECHAT_INSTALL_ERROR = 2;
	public static final int WECHAT_SEND_ERROR = 3;
	public static final int WECHAT_TIMELINE_ERROR = 4;

	/**缩略图初始边长*/
	public static final int THUMB_SIZE = 150;

	/**
	 * Calling updateState here means getStyle returns a real state right after construction.
	 */
	public WeChat(Context context) {
		super();
		mContext = context;

		mAPI = WXAPIFactory.createWXAPI(mContext, null);
		updateState();
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public Boolean isLoggedIn() {
		return null;
	}

	@Override
	public String getLoggedUser() {
		return null;
	}

	@Override
	public void setUser(String userName, String password) {

	}

	@Override
	public int login() {
		return 0;
	}

	@Override
	public void logout() {

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getStyle() {
		return mAppState;
	}

	@Override
	protected int innerShare(File file, String description, MyLocation location) {
		return 0;
	}

	@Override
	protected String getSurfix(boolean isMotuPic) {
		return null;
	}

	@Override
	protected int innerShare(Bitmap bmp, String description, MyLocation location) {
		return 0;
	}

	@Override
	public void cancel() {

	}

	@Override
	public void release() {
		// Only the context is dropped; mAPI is kept.
		mContext = null;
	}

	/**
	 * Builds a request ID from the prefix plus System.currentTimeMillis(), e.g. "img" followed by
	 * the millisecond count; a null type yields the bare count, and two calls with one prefix in
	 * the same millisecond get equal IDs.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Encodes as PNG, where the quality argument has no effect because PNG is lossless; the bytes
	 * are already in the stream before the optional recycle, so recycling first is fine, and the
	 * share methods pass true to free the thumbnail once encoded.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Loads the image bounded by getShareSize, re-encodes it as JPEG at quality 90 and decodes
	 * that as the shared bitmap, then makes the thumbnail from the loaded one. Out-of-memory,
	 * missing-file and OtherException failures are only logged and leave bmp null, which leads to
	 * the error toast.
	 */
	public void ShareBitmap(Context context,Uri imageUri,boolean isTimeline){
		Bitmap bmp = null;
		
		final int bitmapMaxWidth = getShareSize(context);
		
		try {
			bmp = ImageFile.loadImage(context, imageUri, bitmapMaxWidth, bitmapMaxWidth);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OtherException e) {
			e.printStackTrace();
		}
		
    	if (bmp == null) {
			ToastUtils.show(R.string.error_text);
		} else {
			
			//以JPEG压缩后重新解码为分享用的位图
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		    LogUtils.d("wechat", "share bitmap size " + baos.toByteArray().length);
		    
		    //将ByteArrayInputStream转换成Bitmap
		    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());      
		    // bmShare is a separate bitmap from bmp, so bmp can be recycled once the thumbnail is
		    // done.
		    Bitmap bmShare = BitmapFactory.decodeStream(bais, null, null);
			
			WXMediaMessage msg = new WXMediaMessage();
			WXImageObject imgObj = new WXImageObject(bmShare);
			msg.mediaObject = imgObj;

			byte[] thumbData = null;
			// The longest side starts at THUMB_SIZE and runs 150, 120, 96, 76 and so on; the
			// shrink comes after getThumb, so the first try uses the full 150.
			int thumbWidthHeight = THUMB_SIZE;
			do {
				thumbData = getThumb(bmp, thumbWidthHeight);

				// 缩略图不超过THUMB_PIC_SIZE字节，否则逐步缩小
				thumbWidthHeight = thumbWidthHeight * 4 / 5;
			} while (thumbData.length > THUMB_PIC_SIZE);

			msg.thumbData = thumbData;
			// The image object holds bmShare and the thumbnail is already bytes, so bmp is no
			// longer needed.
			bmp.recycle();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// In the SDK, scene 1 posts to the timeline and 0 sends to a chat.
			req.scene = isTimeline ? 1 : 0;

			if (!mAPI.sendReq(req)) {
				ToastUtils.show(R.string.network_error);
			}
		}
	}

	/**
	 * Scales so the longer side equals thumbSize, keeping the aspect ratio, and returns JPEG bytes
	 * at quality 80; e.g. 1280x960 with 150 gives ratio 0.1171875 and 150x112, since 112.5
	 * truncates.
	 */
	private byte[] getThumb(Bitmap bitmap, final int thumbSize) {
		final int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		final double ratio = (double) thumbSize / max;

		final int thumbWidth = (int) (bitmap.getWidth() * ratio);
		final int thumbHeight = (int) (bitmap.getHeight() * ratio);

		// The scaled bitmap goes into the thumb field and replaces the previous one on each call.
		thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight,false);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, output);

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	private Bitmap thumb;
	/**
	 * Loads the file at the URI's path, attaches it with a thumbnail sized by getBmpThumbSize and
	 * sends it; any exception or OutOfMemoryError is only logged, with no toast.
	 */
	public void ShareBitmap(Uri uri,boolean isTimeline) {
		Bitmap bmp = null;
		try {
			bmp = BitmapUtils.getBitmapBySize(uri.getPath(), PIC_SIZE);
			if (bmp != null) {
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				Bitmap thumbBmp;
				while (true) {
					List<Object> sizeList = getBmpThumbSize(bmp);
					// getBmpThumbSize gives Double entries when it scales and Integer entries
					// otherwise, so both are read through toString and parseDouble and then
					// truncated to int.
					thumbBmp = Bitmap.createScaledBitmap(bmp,
							(int) Double.parseDouble(sizeList.get(0).toString()),
							(int) Double.parseDouble(sizeList.get(1).toString()), true);
					
					if (BitmapUtils.getBmpByteCount(thumbBmp) > THUMB_PIC_SIZE) {
						continue;
					} else {
						break;
					}
				}
				
				// createScaledBitmap can return the source itself when the size is unchanged, and
				// recycling it then would also free the thumbnail.
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = isTimeline ? 1 : 0;

				if (!mAPI.sendReq(req)) {
					ToastUtils.showToastLong(R.string.network_error);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares a link with title and description; the thumbnail image is loaded with THUMB_PIC_SIZE
	 * as its size argument, and scene goes into the request as given rather than from a boolean.
	 */
	public void shareWebpage(int scene,String title,String description,String url,Uri thumbImageUri) {
		Bitmap bmp = BitmapUtils.getBitmapBySize(thumbImageUri.getPath(), THUMB_PIC_SIZE);
		if (bmp == null) {
			ToastUtils.show(R.string.error_text);
			return;
		}
		Bitmap thumbBmp;
		while (true) {
			List<Object> sizeList = getBmpThumbSize(bmp);
			thumbBmp = Bitmap.createScaledBitmap(bmp,
					(int) Double.parseDouble(sizeList.get(0).toString()),
					(int) Double.parseDouble(sizeList.get(1).toString()), true);
			
			if (BitmapUtils.getBmpByteCount(thumbBmp) > THUMB_PIC_SIZE) {
				continue;
			} else {
				break;
			}
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		if (!mAPI.sendReq(req)) {
			ToastUtils.showToastLong(R.string.network_error);
		}
		bmp.recycle();
	}
	
	/**
	 * Sends to a chat only (scene 0); the text also serves as the message description.
	 */
	public void shareText(String content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = 0;
        if(!mAPI.sendReq(req)) {
        	ToastUtils.showToastLong(R.string.network_error);
        }
	}
	
	/**
	 * Same flow as ShareBitmap(Uri, boolean), with the image decoded from an app resource ID.
	 */
	public void ShareBitmap(int resourceId,boolean isTimeline) {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeResource(App.getInstance().getResources(), resourceId);
			if (bmp != null) {
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				Bitmap thumbBmp;
				while (true) {
					List<Object> sizeList = getBmpThumbSize(bmp);
					thumbBmp = Bitmap.createScaledBitmap(bmp,
							(int) Double.parseDouble(sizeList.get(0).toString()),
							(int) Double.parseDouble(sizeList.get(1).toString()), true);
					
					if (BitmapUtils.getBmpByteCount(thumbBmp) > THUMB_PIC_SIZE) {
						continue;
					} else {
						break;
					}
				}
				
				if (thumbBmp != bmp) {
					bmp.recycle();
				}
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = isTimeline ? 1 : 0;

				if (!mAPI.sendReq(req)) {
					ToastUtils.showToastLong(R.string.network_error);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {width, height}, or null for a null bitmap. Scaling both sides by sqrt(limit /
	 * byteCount) scales the area by limit / byteCount: a 400x300 bitmap counted at 120000 gives
	 * ratio 0.5 and 200.0x150.0, while a bitmap within the limit keeps its size as Integer values.
	 */
	public List<Object> getBmpThumbSize(Bitmap bmp) {
		
		if (bmp == null) {
			return null;
		}
		
		List<Object> thunbSizeList = new ArrayList<Object>();
		if (BitmapUtils.getBmpByteCount(bmp) > THUMB_PIC_SIZE) {
			double ratio = Math.sqrt((double)THUMB_PIC_SIZE / BitmapUtils.getBmpByteCount(bmp));
			thunbSizeList.add(ratio * bmp.getWidth());
			thunbSizeList.add(ratio * bmp.getHeight());
		}else {
			thunbSizeList.add(bmp.getWidth());
			thunbSizeList.add(bmp.getHeight());
		}
		return thunbSizeList;
	}

	/**
	 * 向微信注册并根据微信版本更新分享状态
	 */
	public void updateState() {

		// The installed version is queried only after registration succeeds.
		if (!mAPI.registerApp(APP_ID)) {
			// 向微信注册失败
			mAppState = WECHAT_REGISTER_ERROR;

		} else {

			int wxSdkVersion = mAPI.getWXAppSupportAPI();
			if (wxSdkVersion == APP_NOT_INSTALL_VERSION) {
				// 未安装微信
				mAppState = WECHAT_INSTALL_ERROR;

			} else if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				// 分享到朋友圈功能可以使用
				mAppState = WECHAT_SHARE_OK;

			} else {
				//版本过低
				mAppState = WECHAT_TIMELINE_ERROR;

			}
		}

	}
	
	/**
	 * Bound for both sides of the image loaded in ShareBitmap(Context, Uri, boolean): 1280 on
	 * Wi-Fi, 960 otherwise.
	 */
	public int getShareSize(Context context){
		int shareSize;
		if(NetworkUtil.isWifi(context)){
			shareSize = 1280;
		}else{
			shareSize = 960;
		}
		return shareSize;
	}
}
