package com.baidu.cloud.gallery.upload;

/**
 * The user's answer in DialogThemeActivity after an upload paused on mobile data.
 */
public interface IUploadNetworkChangedListener {
    public void onResume();

    public void onCancel();
}
