/*
 * Asks the server to copy pictures for the entity given at construction and passes the reply to
 * NearShareManager. start fires the request; the callback forwards the response unless cancel was
 * called first.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.NearShareCopyPictureRequest;
import com.baidu.cloud.gallery.network.resq.NearShareCopyPicturesResponse;

/**
 * 向服务器复制照片的类
 */
public class CopyPicturesManager extends Manager implements HttpRequest.OnResponseListener {
	
	NearShareManager mNearShareManager;
	NearShareEntity mNearShareEntity;
	

	/**
	 * 构造函数
	 */
	public CopyPicturesManager(NearShareManager nearShareManager,NearShareEntity nearShareEntity) {
		mNearShareManager = nearShareManager;
		mNearShareEntity = nearShareEntity;
	}

	/**
	 * 开始复制照片
	 */
	public void start() {
		NearShareCopyPictureRequest nearShareCopyPictureRequest = new NearShareCopyPictureRequest(mNearShareEntity);
		nearShareCopyPictureRequest.execute(this);
	}

	/**
	 * 返回
	 */
	@Override
	public void onGetResponse(HttpResponse resp) {
		if (mIsCancel) {
			return;
		}
		// The cast response is forwarded as it is, so a null reply reaches afterCopy as null.
		mNearShareManager.afterCopy((NearShareCopyPicturesResponse)resp);
	}

}
