/*
 * Sends this user's confirm or cancel choice for a near share to the server in a single request,
 * then hands the answer to NearShareManager.afterWrite; unlike the read side it sends once and
 * does not poll.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.NearShareWriteSourceRequest;
import com.baidu.cloud.gallery.network.resq.NearShareWriteSourceResponse;

/**
 * 向服务器写入自己确认或取消传送的类
 */
public class WriteResourceManager extends Manager implements HttpRequest.OnResponseListener {

	NearShareManager mNearShareManager;
	NearShareEntity mNearShareEntity;

	/**
	 * 构造函数
	 */
	public WriteResourceManager(NearShareManager nearShareManager,
			NearShareEntity nearShareEntity) {
		mNearShareManager = nearShareManager;
		mNearShareEntity = nearShareEntity;
	}

	/**
	 * 开始写入
	 */
	public void start() {
		NearShareWriteSourceRequest nearShareWriteSourceRequest = new NearShareWriteSourceRequest(
				mNearShareEntity);
		nearShareWriteSourceRequest.execute(this);
	}

	/**
	 * 返回写入结果
	 */
	@Override
	public void onGetResponse(HttpResponse resp) {
		// mIsCancel comes from Manager; once it is set, a late answer is dropped and afterWrite
		// never runs for the cancelled share.
		if (mIsCancel) {
			return;
		}
		mNearShareManager.afterWrite((NearShareWriteSourceResponse) resp);
	}

}
