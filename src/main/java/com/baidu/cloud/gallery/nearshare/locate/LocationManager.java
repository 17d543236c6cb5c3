/*
 * Wraps one location SDK client built on the application context, so it does not hold on to an
 * activity; results reach the delegate through MyLocationListenner, and start and stop go straight
 * to the client.
 */
package com.baidu.cloud.gallery.nearshare.locate;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * 定位的处理类：通过定位SDK取得位置，结果交给AfterLocateDelegate
 */
public class LocationManager {
    private LocationClient mLocationClient;

    public LocationManager(Context context, MyLocationListenner.AfterLocateDelegate afterLocateDelegate) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListenner(afterLocateDelegate));
    }

    /**
     * 开始定位
     */
    public void start() {
        mLocationClient.start();
    }

    /**
     * 停止定位
     */
    public void stop() {
        mLocationClient.stop();
    }
}
