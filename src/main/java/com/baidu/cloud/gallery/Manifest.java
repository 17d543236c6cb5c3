/*
 * Holds permission name strings as constants, grouped in the nested permission class.
 */
package com.baidu.cloud.gallery;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String SHARE="com.baidu.permission.SHARE";
    }
}
