/*
 * Loads one page of the user's group album list from the network and reports it to the DataCreator
 * listener. Before building the request it asks the parameter listener to fill page and size
 * through setPage and setSize. On success it reports SUCCESS with the album list. On failure it
 * reports NET_ERROR and then falls back to albums read from a local file.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumsReq;
import com.baidu.cloud.gallery.network.resq.GetGroupAlbumsResponse;

import java.util.List;

public class GroupAlbumListDataCreator extends DataCreator {
	private int page;
	private int size;
	private GetGroupAlbumsReq mReq;
	private String totalPage = "";
	private String uid;
	
	

	public GroupAlbumListDataCreator(Context c, String uid) {
		super(c);
		this.uid = uid;
	}

	@Override
	protected void getNetImageListData() {
		// Without a valid token no request is sent. NOT_LOGIN is reported with an empty message.
		if(!NetworkHolder.token_valid){
			getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NOT_LOGIN, "");
			return;
		}
		// This must come before the request is built, because page and size are read when the
		// request is constructed.
		getParamRequestListener().getRequestParams(this);
		mReq = new GetGroupAlbumsReq(page, size);
		mReq.execute(new HttpRequest.OnResponseListener() {
			
			@Override
			public void onGetResponse(HttpResponse resp) {
				GetGroupAlbumsResponse response = (GetGroupAlbumsResponse) resp;
				if(response != null && response.error==0){
					// On success, SUCCESS is reported and the total page count, as text, goes in
					// the message slot.
					totalPage = String.valueOf(response.totalPage);
					getDataCreatorListerner().onDataCreateFinished(response.albumList, DataCreator.SUCCESS, totalPage);
				}else{
					// On failure, NET_ERROR is reported with the server message or a network error
					// text, and then the offline data from the local file is loaded.
					if(null != response){
						getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, response.errorMsg);
					}else{
						getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, mContext.getString(R.string.network_error));
					}
					getOffLineImageListData();
				}
			}
		});
	}
	@Override
	protected void cancel() {
		// Does nothing if no request has been started.
		if(mReq != null){
			mReq.cancel();
		}
	}

	@Override
	protected List<? extends Image> getOfflineData() {
		return LocalObjectFileUtil.readGroupAlbumsDataFromFile(mContext);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
}
