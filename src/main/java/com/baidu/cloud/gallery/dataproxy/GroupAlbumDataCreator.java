/*
 * Requests one page of group album posts and reports the outcome to the DataCreator listener.
 * Before each request it asks the param listener to set group id, stream start, page size and
 * picture quality through the setters. It then builds GetGroupAlbumPostsReq and turns the response
 * into a DataCreator result code. There is no offline copy. mReq keeps the latest request so
 * cancel can stop it.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPostsReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPostsResponse;

import java.util.List;

public class GroupAlbumDataCreator extends DataCreator {

	/**
	 * These fields are empty until the getRequestParams callback fills them; they are read only
	 * when the request is built.
	 */
	private String groupId;
	private String streamStart;
	private int streamSize;
	private String pictureQuality;

	private GetGroupAlbumPostsReq mReq;

	public GroupAlbumDataCreator(Context context) {
		super(context);
	}

	@Override
	protected List<? extends Image> getOfflineData() {
		return null;
	}

	@Override
	protected void getNetImageListData() {
		// The token is checked before any request is made.
		if (!NetworkHolder.token_valid) {
			// An invalid token reports NOT_LOGIN with an empty message.
			this.getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NOT_LOGIN, "");
			return;
		}

		// This must come before the request is built, so the values from the setters are used.
		getParamRequestListener().getRequestParams(this);

		mReq = new GetGroupAlbumPostsReq(groupId, streamStart, streamSize, pictureQuality);
		mReq.execute(new HttpRequest.OnResponseListener() {

			@Override
			public void onGetResponse(HttpResponse resp) {
				GetGroupAlbumPostsResponse response = (GetGroupAlbumPostsResponse) resp;

				// 判断服务器是否返回空值
				if (response == null) {
					getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR,
							mContext.getString(R.string.network_error));
					return;
				} else if (response.error == 0) {
					// On success, the message slot carries streamNext, the start position of the
					// next page, instead of error text.
					getDataCreatorListerner().onDataCreateFinished(response.albumPostList, DataCreator.SUCCESS, response.streamNext);
				} else if (response.error == 1000) {
					// 按网络错误处理
					getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR,
							mContext.getString(R.string.network_error));
				} else {
					// Other server codes are passed on as the result code, with the server's
					// message. DataProxy gives these to the listener without changing its list.
					getDataCreatorListerner().onDataCreateFinished(null, response.error, response.errorMsg);
				}

			}

		});
	}

	@Override
	protected void cancel() {
		// Calling cancel before any request has been made does nothing.
		if (mReq != null) {
			mReq.cancel();
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStreamStart() {
		return streamStart;
	}

	public void setStreamStart(String streamStart) {
		this.streamStart = streamStart;
	}

	public int getStreamSize() {
		return streamSize;
	}

	public void setStreamSize(int streamSize) {
		this.streamSize = streamSize;
	}

	public String getPictureQuality() {
		return pictureQuality;
	}

	public void setPictureQuality(String pictureQuality) {
		this.pictureQuality = pictureQuality;
	}

}
