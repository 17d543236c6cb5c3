package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.NearShareCheckInResponse;
import com.baidu.cloud.gallery.network.resq.NearShareReadSourceRequest;
import com.baidu.cloud.gallery.network.resq.NearShareReadSourceResponse;

/**
 * Polls the server for the partner's answer until the partner confirmed or cancelled, an error, or
 * a thirty second timeout, then hands the last response to afterRead.
 */
public class ReadResourceManager extends Manager implements HttpRequest.OnResponseListener {

	private NearShareManager mNearShareManager;
	private NearShareEntity mNearShareEntity;
	private double mStartTime;
	private final double mWaitTime = 30 * 1000;

	public ReadResourceManager(NearShareManager nearShareManager,
			NearShareEntity nearShareEntity) {
		mNearShareManager = nearShareManager;
		mNearShareEntity = nearShareEntity;
	}

	public void start() {
		mStartTime = System.currentTimeMillis();
		NearShareReadSourceRequest nearShareReadSourceRequest = new NearShareReadSourceRequest(
				mNearShareEntity);
		nearShareReadSourceRequest.execute(this);
	}

	@Override
	public void onGetResponse(HttpResponse resp) {
		if (mIsCancel) {
			return;
		}
		NearShareReadSourceResponse response = (NearShareReadSourceResponse) resp;
		if (System.currentTimeMillis() - mStartTime > mWaitTime //超时
				|| response == null || response.mNearShareEntity == null //出现错误
				|| response.mNearShareEntity.mErrorCode != 0
				|| response.mNearShareEntity.mIsPartnerConfirmed != NearShareEntity.PARTNER_WAIT) {
			mNearShareManager.afterRead(response);
		} else {
			// The partner has not answered yet: wait one interval and ask again.
			try {
				Thread.sleep(NearShareCheckInResponse.REQUEST_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			NearShareReadSourceRequest nearShareReadSourceRequest = new NearShareReadSourceRequest(
					mNearShareEntity);
			nearShareReadSourceRequest.execute(this);
		}
	}

}
