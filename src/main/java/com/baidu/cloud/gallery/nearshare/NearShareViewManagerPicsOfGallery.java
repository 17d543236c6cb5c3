/*
 * View manager for the sending side, built with false for the base flag; it keeps the gallery
 * activity so received pictures refresh that same screen rather than opening a new one.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.PicsOfGalleryActivity;

/**
 * 相册图片页面（PicsOfGalleryActivity）的ViewManager：自己发送选中的图片
 *
 */
public class NearShareViewManagerPicsOfGallery extends NearShareViewManager {
  private PicsOfGalleryActivity mActivity;

  public NearShareViewManagerPicsOfGallery(PicsOfGalleryActivity activity,
      GetPicInterface getPicInterface) {
    super(activity, getPicInterface, false);
    mActivity = activity;
  }

  /**
   * 打开收到的图片：当前页面改为显示它们
   */
  @Override
  public void startActivity() {
    mActivity.refreshData(getRetrunString());
  }
}
