/*
 * Stand-in for the Baidu location SDK: one position fix. Type 161 is a fix; 62 means no position
 * could be had.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TYPE_NETWORK_FIX = 161;
    public static final int TYPE_NO_FIX = 62;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(int locType, double latitude, double longitude) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
