/*
 * Holds the last latitude and longitude in one instance created when the class loads. Each
 * coordinate has its own flag, set by its setter, so hasLocationData is true only once both
 * setters have run; until then the getters return 0.0.
 */
package com.baidu.cloud.gallery.nearshare.locate;

/**
 * 最近一次定位得到的经纬度（单例）
 */
public class MyLocation {
    private static MyLocation sSingleton = new MyLocation();

    private double mLatitude;
    private double mLongitude;
    private boolean mHasLatitude = false;
    private boolean mHasLongitude = false;

    private MyLocation() {
    }

    public static MyLocation getSingleton() {
        return sSingleton;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
        mHasLatitude = true;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
        mHasLongitude = true;
    }

    /**
     * 是否已经有过定位结果
     */
    public boolean hasLocationData() {
        return mHasLatitude && mHasLongitude;
    }
}
