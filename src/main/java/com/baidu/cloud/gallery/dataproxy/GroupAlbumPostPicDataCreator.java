/*
 * Loads one page of the pictures in a single album post, selected by post id, page and size. The
 * parameter listener is asked first and is expected to call setParams. On success it reports
 * SUCCESS with the total page count as text. On failure it passes on the server's own error code,
 * or NET_ERROR when there is no response. This class starts no offline fallback.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPostPicsReq;
import com.baidu.cloud.gallery.network.resq.GroupAlbumGetPostPicsResponse;

import java.util.List;

public class GroupAlbumPostPicDataCreator extends DataCreator {
	private int page;
	private int size;
	private String post_id;
	private GroupAlbumGetPostPicsReq mReq;
	
	
	public GroupAlbumPostPicDataCreator(Context c) {
		super(c);
	}

	@Override
	protected void getNetImageListData() {
		if(!NetworkHolder.token_valid){
			getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NOT_LOGIN, "");
			return;
		}
		// setParams must be called from this callback; otherwise the request below uses whatever
		// values are already stored.
		getParamRequestListener().getRequestParams(this);
		mReq = new GroupAlbumGetPostPicsReq(post_id,page,size);
		mReq.execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				GroupAlbumGetPostPicsResponse response = (GroupAlbumGetPostPicsResponse) resp;
				if(response != null && response.error == 0){
					// The total page count is turned into text, for example 3 becomes "3", because
					// the message slot is a string.
					getDataCreatorListerner().onDataCreateFinished(response.mPicList, DataCreator.SUCCESS, response.total_page + "");
				}else{
					if(null != response){
						// The server's error code is reported as it is, instead of being mapped to
						// NET_ERROR.
						getDataCreatorListerner().onDataCreateFinished(null, response.error, response.errorMsg);
					}else{
						getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
					}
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
	
	/**
	 * Sets all three request values in one call, for use from getRequestParams.
	 */
	public void setParams(String post_id,int page,int size){
		this.post_id = post_id;
		this.page = page;
		this.size = size;
	}

	@Override
	protected List<? extends Image> getOfflineData() {
		// No offline copy exists for post pictures; the method always returns null.
		return null;
	}
	
}
