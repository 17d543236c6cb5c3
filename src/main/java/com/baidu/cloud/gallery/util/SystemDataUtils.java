package com.baidu.cloud.gallery.util;

import android.content.Context;

import com.baidu.cloud.gallery.data.AlbumLocationUnit;

public class SystemDataUtils {

    /**
     * The bucket id backed up by default: the system camera album's. "" when the phone has no
     * camera album.
     */
    public static String getBackupBucketIds(Context context) {
        AlbumLocationUnit camera = LocalAlbumsUtil.getSystemCameraDir(context);
        if (camera == null || camera.localbucketId == null) {
            return "";
        }
        return camera.localbucketId;
    }
}
