/*
 * Adapts the SDK's BDLocationListener to AfterLocateDelegate, passing each location on unchanged.
 */
package com.baidu.cloud.gallery.nearshare.locate;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 接收定位SDK的结果并交给定位的使用者
 */
public class MyLocationListenner implements BDLocationListener {

    /**
     * 定位完成后的回调，在主线程上调用
     */
    public interface AfterLocateDelegate {
        public void onLocated(BDLocation location);
    }

    private AfterLocateDelegate mAfterLocateDelegate;

    public MyLocationListenner(AfterLocateDelegate afterLocateDelegate) {
        mAfterLocateDelegate = afterLocateDelegate;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location is dropped without a call, so the delegate never receives null and gets
        // no callback for that attempt.
        if (location != null) {
            mAfterLocateDelegate.onLocated(location);
        }
    }
}
