/*
 * Sends this device's check-in details to the server and passes the reply to NearShareManager.
 * start fires the request with the entity given at construction; the response callback forwards it
 * unless cancel was called first.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.NearShareCheckInRequest;
import com.baidu.cloud.gallery.network.resq.NearShareCheckInResponse;

/**
 * 向服务器签到的类
 */
public class CheckInManager extends Manager implements HttpRequest.OnResponseListener {

	NearShareManager mNearShareManager;
	NearShareEntity mNearShareEntity;

	/**
	 * 构造函数
	 */
	public CheckInManager(NearShareManager nearShareManager,
			NearShareEntity nearShareEntity) {
		mNearShareManager = nearShareManager;
		mNearShareEntity = nearShareEntity;
	}

	/**
	 * 开始签到
	 */
	public void start() {
		NearShareCheckInRequest nearShareCheckInRequest = new NearShareCheckInRequest(
				mNearShareEntity);
		nearShareCheckInRequest.execute(this);
	}

	/**
	 * 返回签到信息
	 */
	@Override
	public void onGetResponse(HttpResponse resp) {
		if (mIsCancel) {
			return;
		}
		// The response is cast and forwarded as it is, including null, and NearShareManager
		// decides how to handle failure.
		mNearShareManager.afterCheckIn((NearShareCheckInResponse) resp);
	}

}
