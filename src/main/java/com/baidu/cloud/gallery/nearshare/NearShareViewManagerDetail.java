/*
 * View manager for the receiving side: it passes true to the base constructor and opens the
 * received pictures in PicsOfGalleryActivity.
 */
package com.baidu.cloud.gallery.nearshare;

import android.app.Activity;
import android.content.Intent;

import com.baidu.cloud.gallery.PicsOfGalleryActivity;

/**
 * NearShare接收页面（NearShareReceiveActivity）的ViewManager：自己是受邀者
 *
 */
public class NearShareViewManagerDetail extends NearShareViewManager {
  private Activity mActivity;

  public NearShareViewManagerDetail(Activity activity, GetPicInterface getPicInterface) {
    super(activity, getPicInterface, true);
    mActivity = activity;
  }

  /**
   * 打开收到的图片：在PicsOfGalleryActivity中显示，并关闭接收页面
   */
  @Override
  public void startActivity() {
    // The returned string goes along as the NearShareString extra, and the receive page finishes
    // after the launch, so it does not stay behind the gallery.
    Intent intent = new Intent(mActivity, PicsOfGalleryActivity.class);
    intent.putExtra("IsAfterNearShare", true);
    intent.putExtra("NearShareString", getRetrunString());
    mActivity.startActivity(intent);
    mActivity.finish();
  }
}
