/*
 * Loads an album's pictures one page at a time. getNetImageListData asks the parameter listener
 * for albumId, startTime and count, sends a GetAlbumPicsReq, and hands the picture list and next
 * time to the creator listener. startTime serves as the paging cursor, advanced by each successful
 * network page and by each offline segment read through LocalObjectFileUtil.
 */
package com.baidu.cloud.gallery.dataproxy;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.network.HttpRequest;
import com.baidu.cloud.gallery.network.HttpResponse;
import com.baidu.cloud.gallery.network.resq.GetAlbumPicsReq;
import com.baidu.cloud.gallery.network.resq.GetAlbumPicsResponse;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.List;

public class PicsDataCreator extends DataCreator {
    public String albumId;
    public String startTime;
    public int count;
    private GetAlbumPicsReq mReq;

    public PicsDataCreator(Context c) {
        super(c);
    }
    
    @Override
    protected void getNetImageListData() {
        getParamRequestListener().getRequestParams(PicsDataCreator.this);
        mReq = new GetAlbumPicsReq(albumId, startTime, count);
        mReq.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                GetAlbumPicsResponse response = (GetAlbumPicsResponse) resp;
                // A null response, or a success without a picture list, reports nothing to the
                // listener.
                if(response != null) {
                    if (response.error == 0) {
                        if(response.picList != null) {
                            // The next time is passed along with the list and then becomes the
                            // cursor for the following request.
                            getDataCreatorListerner().onDataCreateFinished(response.picList, DataCreator.SUCCESS, response.nextTime);
                            startTime = response.nextTime;
                        }

                    }else {
                        // The error is reported first; on the first page the offline cache is
                        // tried, and on later pages only a network error toast is shown.
                        if(response!=null){
                            getDataCreatorListerner().onDataCreateFinished(null, DataCreator.NET_ERROR, response.errorMsg);
                        }
                        
                        if(startTime==null){
                            getOffLineImageListData();
                        }else{
                            ToastUtils.show(R.string.network_error);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void cancel() {
        if(mReq != null) {
            mReq.cancel();
        }
    }


    @Override
    protected List<? extends Image> getOfflineData() {
        // Parameters are fetched only when albumId is still empty, so an existing startTime cursor
        // is kept.
        if (TextUtils.isEmpty(albumId)) {
            getParamRequestListener().getRequestParams(PicsDataCreator.this);
        }
        return LocalObjectFileUtil.readPicsDataFromFile(mContext, albumId, new OnGetNextTimeListener() {
            
            @Override
            public void onNextTimeObtained(String nexttime) {
                // The segment's marker becomes the cursor and is also exposed as errorMsgOffLine.
                startTime = nexttime;
                errorMsgOffLine=startTime;
            }
        }, startTime, count);
    }
}
