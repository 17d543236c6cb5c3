package com.baidu.cloud.gallery.upload;

/**
 * What a queue uploader (UploadManager, GroupAlbumPublishManager) offers its screens and services.
 */
public interface IUploader {
    public void upload();

    public void stop();

    public void cancel();

    /**
     * Goes on after the user agreed to upload over mobile data.
     */
    public void resume();
}
