/*
 * Loads album lists either for the signed-in user or for another user given by uid, and reports
 * results through the DataCreator listener. Without a valid token it reports NOT_LOGIN at once. A
 * failed request for the user's own albums reports the error and then falls back to albums cached
 * in a local file. A failed request for another user's albums reports NET_ERROR only.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetOtherUserAlbumsReq;
import com.baidu.cloud.gallery.network.resq.GetOtherUserAlbumsResponse;
import com.baidu.cloud.gallery.network.resq.GetUserAlbumResponse;
import com.baidu.cloud.gallery.network.resq.GetUserAlbumsReq;

import java.util.List;

public class AlbumsDataCreator extends DataCreator {

	/**
	 * Chooses the other-user request path in getNetImageListData; uid is only used on that path.
	 */
	private boolean isOther = false;
	private String uid;

	public AlbumsDataCreator(Context c, boolean isother, String uid) {
		super(c);
		this.isOther = isother;
		this.uid = uid;
	}

	/**
	 * Holds only the own-albums request, so cancel() has no effect on an other-user request.
	 */
	private GetUserAlbumsReq mReq;

	@Override
	protected void getNetImageListData() {
		if (!NetworkHolder.token_valid) {
			getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NOT_LOGIN, "");
			return;
		}
		if (!isOther) {
			// Lets the caller's OnDataLoadedListener see this creator before the request is sent.
			getParamRequestListener().getRequestParams(this);
			mReq = new GetUserAlbumsReq();
			mReq.execute(new HttpRequest.OnResponseListener() {
				@Override
				public void onGetResponse(HttpResponse resp) {
					GetUserAlbumResponse response = (GetUserAlbumResponse) resp;
					if (response != null && response.error == 0) {
						getDataCreatorListerner().onDataCreateFinished(response.albumList,
								DataCreator.SUCCESS, "");
					} else {
						if (response != null) {
							// Error 102 is reported as NOT_LOGIN and returns before the offline
							// fallback, so no cached albums are loaded.
							if (response.error == 102) {
								getDataCreatorListerner().onDataCreateFinished(null,
										DataCreator.NOT_LOGIN, response.errorMsg);
								return;
							}
							getDataCreatorListerner().onDataCreateFinished(null,
									DataCreator.NET_ERROR, response.errorMsg);
						} else {
							getDataCreatorListerner().onDataCreateFinished(
									null,
									DataCreator.NET_ERROR,
									mContext.getString(R.string.network_error));
						}
						// Any other failure starts an offline read, so the listener is called
						// twice: first with NET_ERROR, then with OFF_LINE or OFF_LINE_ERROR.
						getOffLineImageListData();
					}
				}
			});
		} else {
			GetOtherUserAlbumsReq req = new GetOtherUserAlbumsReq(this.uid);
			req.execute(new HttpRequest.OnResponseListener() {
				@Override
				public void onGetResponse(HttpResponse resp) {
					GetOtherUserAlbumsResponse response = (GetOtherUserAlbumsResponse) resp;
					if (response != null && response.error == 0) {
						// On success the third argument carries the other user's name, not an
						// error message.
						getDataCreatorListerner().onDataCreateFinished(response.albumList,
								DataCreator.SUCCESS, response.userName);
					} else {
						getDataCreatorListerner()
								.onDataCreateFinished(null, DataCreator.NET_ERROR, "");
					}
				}
			});
		}
	}

	@Override
	protected void cancel() {
		if (mReq != null)
			mReq.cancel();
	}

	@Override
	protected List<? extends Image> getOfflineData() {
		return LocalObjectFileUtil.readAlbumsDataFromFile(mContext);
	}

}
