/*
 * Loads one page of a group album's pictures, addressed by a stream cursor rather than a page
 * number. The parameter listener fills the group id, cursor and size through the setters before
 * the request is built. On success the server's next-cursor value goes in the message slot, and
 * the caller stores it as the cursor for the next page. On failure NET_ERROR is reported and the
 * offline path is started.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPicsReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumPicsResponse;

import java.util.List;

public class GroupAlbumPicsDataCreator extends DataCreator {
	
	private GetGroupAlbumPicsReq mReq;
	private String groupId;
	private String streamStart;
	private int streamSize;
	
	public GroupAlbumPicsDataCreator(Context c) {
		super(c);
	}

	@Override
	protected void getNetImageListData() {
		if(!NetworkHolder.token_valid){
			// Without a valid token no request is made; NOT_LOGIN goes out with an empty message.
			getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NOT_LOGIN, "");
			return;
		}
		// The listener sets groupId, streamStart and streamSize here; they must be set before the
		// request constructor reads them.
		getParamRequestListener().getRequestParams(this);
		mReq = new GetGroupAlbumPicsReq(groupId, streamStart, streamSize);
		mReq.execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				GetGroupAlbumPicsResponse response = (GetGroupAlbumPicsResponse) resp;
				if(response != null && response.error==0){
					// The message slot carries response.streamNext, which GroupAlbumHelper saves
					// as mPicsStreamStart.
					getDataCreatorListerner().onDataCreateFinished(response.mPicList, DataCreator.SUCCESS, response.streamNext);
				}else{
					if(null != response){
						getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, response.errorMsg);
					}else{
						getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
					}
					// Runs after the error has already been reported; this class supplies no
					// offline pictures.
					getOffLineImageListData();
				}
			}
		});
	}

	@Override
	protected void cancel() {
		if(mReq != null){
			mReq.cancel();
		}
	}

	@Override
	protected List<? extends Image> getOfflineData() {
		// There is no cached copy of the pictures; the method always returns null.
		return null;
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


}
