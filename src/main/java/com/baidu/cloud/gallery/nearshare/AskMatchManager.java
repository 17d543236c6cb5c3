/*
 * Polls the server for a match until one is found, an error comes back or the wait time passes,
 * then reports the last response to NearShareManager. start records the start time and sends the
 * first request, and each response either ends the loop or sleeps and sends the next request. The
 * mIsCancel flag from Manager stops the loop at the next response.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.NearShareAskMatchRequest;
import com.baidu.cloud.gallery.network.resq.NearShareCheckInResponse;

public class AskMatchManager extends Manager implements
		HttpRequest.OnResponseListener {
	private NearShareManager mNearShareManager;
	private double mStartTime;
	/**
	 * The wait time is 5000 ms and is compared with the elapsed time since start; a new request is
	 * only sent when the time has not yet run out.
	 */
	private final double mWaitTime = 5 * 1000;

	public AskMatchManager(NearShareManager nearShareManager) {
		mNearShareManager = nearShareManager;
	}

	public void start() {
		// The clock starts before the first sleep, so that first interval counts against the wait
		// time.
		mStartTime = System.currentTimeMillis();
		try {
			// Both start and the retry path sleep on the calling thread before each request.
			Thread.sleep(NearShareCheckInResponse.REQUEST_INTERVAL);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		NearShareAskMatchRequest nearShareAskMatchRequest = new NearShareAskMatchRequest();
		nearShareAskMatchRequest.execute(this);
	}

	@Override
	public void onGetResponse(HttpResponse resp) {
		if (mIsCancel) {
			return;
		}
		//超时
		if (System.currentTimeMillis() - mStartTime > mWaitTime) {
			mNearShareManager.afterAskMatch((NearShareCheckInResponse) resp);
		} else if (resp == null
				|| ((NearShareCheckInResponse) resp).mNearShareEntity == null) {//出现错误
			mNearShareManager.afterAskMatch((NearShareCheckInResponse) resp);
		} else {
			NearShareCheckInResponse nearShareCheckInResponse = (NearShareCheckInResponse) resp;
			if(nearShareCheckInResponse.mNearShareEntity.mErrorCode != 0){//出现错误
				mNearShareManager.afterAskMatch((NearShareCheckInResponse) resp);
			}else if (nearShareCheckInResponse.mNearShareEntity.mStat == 1) {//匹配成功
				mNearShareManager.afterAskMatch((NearShareCheckInResponse) resp);
			} else {
				// Reached only when the error code is 0 and mStat is not 1, meaning no match yet;
				// a new request object is made for each poll.
				try {
					Thread.sleep(NearShareCheckInResponse.REQUEST_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				NearShareAskMatchRequest nearShareAskMatchRequest = new NearShareAskMatchRequest();
				nearShareAskMatchRequest.execute(this);
			}
		}

	}

}
