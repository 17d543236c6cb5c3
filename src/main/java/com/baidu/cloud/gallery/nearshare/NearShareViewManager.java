/*
 * Manages the dialogs, shake detection, sound or vibration feedback and location updates around
 * one NearShareManager, leaving startActivity to subclasses. A shake, while listening is open,
 * plays feedback and either warns that no pictures are chosen or starts the manager and shows a
 * searching dialog. The manager then calls back matchSuccess, matchFail and the show*Dialog
 * methods, and each of these closes the searching or connecting dialog it replaces. mIsBumpOpen
 * decides whether a shake starts a share, and onPause saves it so onResume can restore detection;
 * the hosting activity must forward both lifecycle calls.
 */
package com.baidu.cloud.gallery.nearshare;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.nearshare.locate.LocationManager;
import com.baidu.cloud.gallery.nearshare.locate.MyLocation;
import com.baidu.cloud.gallery.nearshare.locate.MyLocationListenner;
import com.baidu.cloud.gallery.ui.dialog.NearShareConnectErrorDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareConnectingDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareFindPartnerDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareMemoryErrorDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareNotOpenDialog;
import com.baidu.cloud.gallery.ui.dialog.NearSharePartnerCancelDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareReceicedDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareReceiveErrorDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareSearchingDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareSendSuccessDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareTryAgainDialog1;
import com.baidu.cloud.gallery.ui.dialog.NearShareTryAgainDialog2;
import com.baidu.cloud.gallery.ui.dialog.NearShareTryAgainDialog3;
import com.baidu.cloud.gallery.ui.dialog.NearShareWelcomeDialog;
import com.baidu.cloud.gallery.ui.dialog.NearShareZeroDialog;
import com.baidu.location.BDLocation;

import java.util.ArrayList;

/**
 * NearShare所使用到的UI（dialog）的管理类  （抽像类）
 *
 */
public  abstract class NearShareViewManager implements ShakeListener.AfterShakeDelegate,MyLocationListenner.AfterLocateDelegate {
  /**
   * 获取图片的interface
   */
  public interface GetPicInterface {
    public ArrayList<String> getPics();
  }
  /*result*/
  public static final String NEAR_SHARE_RESULT = "near_share_result";
  /*是否打开了胶囊侦听*/
  public boolean mIsBumpOpen = false;
  /**
   * Copy of mIsBumpOpen taken in onPause and read back in onResume.
   */
  private boolean mIsBumpOpenOld = false;
  /*是否为胶囊模式*/
  public boolean mIsBumpMode = false;
  /*配对失败后显示哪个重试dialog*/
  private int mTryAgainDialog = 0;
  /*gallery传给nearshare的是否是收录*/
  public boolean mIsReceivedGallery = false;
  /*传入的activity*/
  private Activity mActivity;
  /*获取图片的interface*/
  private GetPicInterface mGetPicInterface; 
  /*摇一摇监听控件*/
  private ShakeManager mShakeManager;
  /*震动器*/
  private Vibrator mVibrator;
  /*请打开胶囊通知dialog*/
  private NearShareNotOpenDialog mNearShareNotOpenDialog;
  /*没有图片的提示dialog*/
  private NearShareZeroDialog mNearShareZeroDialog;
  /*搜索dialog*/
  private NearShareSearchingDialog mNearShareSearchingDialog;
  /*配对成功dialog*/
  private NearShareFindPartnerDialog mNearShareFindPartnerDialog;
  /*连接dialog*/
  private NearShareConnectingDialog mNearShareConnectingDialog;
  /*接收失败dialog*/
  private NearShareReceiveErrorDialog mNearShareReceiveErrorDialog;
  /*对方取消了dialog*/
  private NearSharePartnerCancelDialog mNearSharePartnerCancelDialog;
  /*配对失败，重新尝试的dialog*/
  private NearShareTryAgainDialog1 mNearShareTryAgainDialog1;
  private NearShareTryAgainDialog2 mNearShareTryAgainDialog2;
  private NearShareTryAgainDialog3 mNearShareTryAgainDialog3;
  /*发送成功dialog*/
  private NearShareSendSuccessDialog mNearShareSendSuccessDialog;
  /*接收成功dialog*/
  private NearShareReceicedDialog mNearShareReceicedDialog;
  /*NearShare处理类*/
  private NearShareManager mNearShareManager;
  /*定位的处理类*/
  private LocationManager mLocationManager;
  /*是不是受邀者*/
  private boolean mIsReceive;
  
  /**
   * 构造函数
   * @param activity 传入的activity
   * @param getPicInterface 获取图片的interface
   * @param isReceive 是不是受邀者
   */
  public NearShareViewManager(Activity activity , GetPicInterface getPicInterface, boolean isReceive) {
    mActivity = activity;
    mGetPicInterface = getPicInterface;
    mIsReceive = isReceive;
    // Every helper is built here, so the shake, location and share managers exist before any
    // lifecycle method runs.
    mShakeManager = new ShakeManager(activity,this);
    mVibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    mNearShareManager = new NearShareManager(this);
    mLocationManager = new LocationManager(mActivity,this);
  }
  
  /**
   * 开始胶囊侦听  
   */
  public void startListenBump() {
    // Guarded so that a second call while already open does not restart detection.
    if (!mIsBumpOpen) {
      mIsBumpOpen = true;
      mShakeManager.startDetect();
    }
  }
  
  /**
   * 停止胶囊侦听  
   */
  public void stopListenBump() {
    if (mIsBumpOpen) {
      mIsBumpOpen = false;
    }
    // Detection is stopped even when the flag was already false.
    mShakeManager.stopDetect();
  }
  
  /**
   * Clears only the flag and leaves detection running. The next shake then reaches the not-open
   * branch of onShaked, which stops detection and shows the not-open dialog.
   */
  public void stopListenBumpFake() {
    if (mIsBumpOpen) {
      mIsBumpOpen = false;
    }
  }
    
  /**
   * 改变胶囊状态
   */
  public void changeBumpState() {
    // With mIsReceivedGallery set, only the flag flips and detection keeps its current state. A
    // shake while the flag is false then takes the not-open branch of onShaked.
    if (!mIsReceivedGallery) {
      if (mIsBumpOpen) {
        mShakeManager.stopDetect();
      } else {
        mShakeManager.startDetect();
      }
    } 
    mIsBumpOpen = !mIsBumpOpen;
  }
  
  /**
   * 显示欢迎dialog
   */
  public void showWelcome() {
    NearShareWelcomeDialog nearShareWelcomeDialog = new NearShareWelcomeDialog(mActivity,this);
    nearShareWelcomeDialog.show();
  }
  
  /**
   * 取消分享
   */
  public void cancelShare() {
      // Cancels the share manager's pending tasks, then reopens listening so the next shake can
      // start a new share.
      mNearShareManager.cancel();
      startListenBump();
  }
  
  /**
   * 配对失败的处理
   */
  public void matchFail() {
    // Expects the searching dialog that onShaked creates before matching begins.
    mNearShareSearchingDialog.dismiss();
    // Consecutive failures show dialogs 1, 2 and 3 in turn; the counter then wraps to 0, so a
    // fourth failure shows dialog 1 again.
    if (mTryAgainDialog == 0) {
      mNearShareTryAgainDialog1 = new NearShareTryAgainDialog1(mActivity ,this);
      mNearShareTryAgainDialog1.show();
      mTryAgainDialog = 1;
    } else if (mTryAgainDialog == 1) {
      mNearShareTryAgainDialog2 = new NearShareTryAgainDialog2(mActivity ,this);
      mNearShareTryAgainDialog2.show();
      mTryAgainDialog = 2;
    } else if (mTryAgainDialog == 2) {
      mNearShareTryAgainDialog3 = new NearShareTryAgainDialog3(mActivity ,this);
      mNearShareTryAgainDialog3.show();
      mTryAgainDialog = 0;
    }
  }
  
  /**
   * 配对成功的处理  
   */
  public void matchSuccess() {
    if (mNearShareSearchingDialog != null && mNearShareSearchingDialog.isShowing()) {
      mNearShareSearchingDialog.dismiss();
    }
    mNearShareFindPartnerDialog = new NearShareFindPartnerDialog(mActivity,this);
    mNearShareFindPartnerDialog.show();
  }
  

  /**
   * 用户取消配对操作  
   */
  public void cancelMatch() {
    mNearShareManager.cancelMatch();
  }
  
  /**
   * 用户配对完成操作  
   */
  public void confirmMatch() {
    // Shown before the write request starts; each later result dialog dismisses it when that
    // dialog appears.
    mNearShareConnectingDialog = new NearShareConnectingDialog(mActivity, this);
    mNearShareConnectingDialog.show();
    mNearShareManager.comfirmMatch();
  }
  
  /**
   * 显示接口错误  
   */
  public void showConnectErrorDialog() {
    // Connect errors can arrive while searching (check-in, match) or while connecting (write,
    // read, copy), so both dialogs are closed before the error dialog opens.
    if (mNearShareSearchingDialog != null && mNearShareSearchingDialog.isShowing()) {
      mNearShareSearchingDialog.dismiss();
    }
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    NearShareConnectErrorDialog connectErrorDialog = new NearShareConnectErrorDialog(mActivity,this);
    connectErrorDialog.show();
  }
  
  /**
   * 显示sdcard空间不足错误  
   */
  public void showMemoryErrorDialog() {
    if (mNearShareSearchingDialog != null && mNearShareSearchingDialog.isShowing()) {
      mNearShareSearchingDialog.dismiss();
    }
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    NearShareMemoryErrorDialog memoryErrorDialog = new NearShareMemoryErrorDialog(mActivity,this);
    memoryErrorDialog.show();
  }

  /**
   * 显示接收错误  
   */
  public void showReceiveErrorDialog() {
    // Only the connecting dialog is closed, since this dialog comes from the read step that
    // follows confirmMatch.
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    mNearShareReceiveErrorDialog = new NearShareReceiveErrorDialog(mActivity,this);
    mNearShareReceiveErrorDialog.show();
  }
  
  /**
   * 显示对方取消 
   */
  public void showPartnerCancelDialog() {
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    mNearSharePartnerCancelDialog = new NearSharePartnerCancelDialog(mActivity, this);
    mNearSharePartnerCancelDialog.show();
  }
  
  /**
   * 显示发送成功  
   */
  public void showSendSuccessDialog() {
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    mNearShareSendSuccessDialog = new NearShareSendSuccessDialog(mActivity,this);
    mNearShareSendSuccessDialog.show();
  }

  /**
   * 显示接收成功  
   */
  public void showReceiveSuccessDialog() {
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
    }
    mNearShareReceicedDialog = new NearShareReceicedDialog(mActivity,this);
    mNearShareReceicedDialog.show();
  }
  
  /**
   * 重新显示正在显示的dialog
   */
  public void reshowDialog() {
    // Each tracked dialog that is showing is dismissed and shown again, which brings it back after
    // a resume. An exception is printed and skips the dialogs that come after it.
    try {
    if (mNearShareSearchingDialog != null && mNearShareSearchingDialog.isShowing()) {
      mNearShareSearchingDialog.dismiss();
      mNearShareSearchingDialog.show();
    }
    if (mNearShareZeroDialog != null && mNearShareZeroDialog.isShowing()) {
      mNearShareZeroDialog.dismiss();
      mNearShareZeroDialog.show();
    }
    if (mNearShareTryAgainDialog1 != null && mNearShareTryAgainDialog1.isShowing()) {
      mNearShareTryAgainDialog1.dismiss();
      mNearShareTryAgainDialog1.show();
    }
    if (mNearShareTryAgainDialog2 != null && mNearShareTryAgainDialog2.isShowing()) {
      mNearShareTryAgainDialog2.dismiss();
      mNearShareTryAgainDialog2.show();
    }
    if (mNearShareTryAgainDialog3 != null && mNearShareTryAgainDialog3.isShowing()) {
      mNearShareTryAgainDialog3.dismiss();
      mNearShareTryAgainDialog3.show();
    }
    if (mNearShareFindPartnerDialog != null && mNearShareFindPartnerDialog.isShowing()) {
      mNearShareFindPartnerDialog.dismiss();
      mNearShareFindPartnerDialog.show();
    }
    if (mNearShareConnectingDialog != null && mNearShareConnectingDialog.isShowing()) {
      mNearShareConnectingDialog.dismiss();
      mNearShareConnectingDialog.show();
    }
    if (mNearShareReceiveErrorDialog != null && mNearShareReceiveErrorDialog.isShowing()) {
      mNearShareReceiveErrorDialog.dismiss();
      mNearShareReceiveErrorDialog.show();
    }
    if (mNearShareSendSuccessDialog != null && mNearShareSendSuccessDialog.isShowing()) {
      mNearShareSendSuccessDialog.dismiss();
      mNearShareSendSuccessDialog.show();
    }
    if (mNearSharePartnerCancelDialog != null && mNearSharePartnerCancelDialog.isShowing()) {
      mNearSharePartnerCancelDialog.dismiss();
      mNearSharePartnerCancelDialog.show();
    }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public String getUserName() {
    // Valid only after onShaked has started a share: the entity is created in
    // NearShareManager.start and is null before that.
    return mNearShareManager.mNearShareEntity.mUserName;
  }
  
  public String getRetrunString() {
    // Empty until afterCopy stores a non-empty response string.
    return mNearShareManager.mReturnString;
  }

  /**
   * 开始activity  （抽象方法）
   */
  public abstract void startActivity();

  /**
   * 摇一摇后显示dialog
   */
  @Override
  public void onShaked() {
    if (mIsBumpOpen) {
      // Closing listening also stops detection, so no second share starts until cancelShare,
      // reopenDetect or a resume turns it back on.
      stopListenBump();
      AudioManager mAudioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
      int mode = mAudioManager.getRingerMode();
      //判断铃声模式
      if (mode == AudioManager.RINGER_MODE_VIBRATE || mode == AudioManager.RINGER_MODE_SILENT) {
          //静音震动
        mVibrator.vibrate(500);
      } else {
          //播放音响
          new Thread(){
              @Override
              public void run() {
                  // Sound plays on its own thread, and the completion listener releases each
                  // player once its sound ends.
                  MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.nearshare);
                  mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                      @Override
                      public void onCompletion(MediaPlayer player) {
                          player.release();
                      }
                  });
                  mp.start();
              }
          }.start();
      }
      // The zero check applies only to a sender; a receiver starts with whatever getPics returns,
      // even an empty list. getPics is called again for start, so the manager gets a fresh result
      // from the interface.
      if (mGetPicInterface.getPics().size() == 0 && !mIsReceive) {
        mNearShareZeroDialog = new NearShareZeroDialog(mActivity,this);
        mNearShareZeroDialog.show();
      } else {
        //非受邀者，有图片，非接收分支   (或者是受邀者的分支)
        //基本判断后，开始NearShare处理
        mNearShareManager.start(mGetPicInterface.getPics());
        mNearShareSearchingDialog = new NearShareSearchingDialog(mActivity,this);
        mNearShareSearchingDialog.show();
        
      }
    } else {
    	  // With listening closed, detection is stopped too, so no further shake arrives until
    	  // something restarts it. Any exception from building or showing the dialog is printed.
    	  mShakeManager.stopDetect();
        try {
            mNearShareNotOpenDialog =  new NearShareNotOpenDialog(mActivity,this);
            mNearShareNotOpenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }

  @Override
  public void onLocated(BDLocation location) {
    // Keeps the latest fix in the MyLocation singleton rather than in this object.
    MyLocation.getSingleton().setLatitude(location.getLatitude());
    MyLocation.getSingleton().setLongitude(location.getLongitude());
  }

  /**
   * 开始定位  
   */
  public void startLocate() {
    mLocationManager.start();
  }
  
  /**
   * 停止定位  
   */
  public void stoptLocate() {
    mLocationManager.stop();
  }
  
  /**
   * onResume()函数的处理
   */
  public void onResume() {
    reshowDialog();
    startLocate();
    // In received-gallery mode the saved flag is restored directly, and detection restarts unless
    // the not-open dialog is up or bump mode is on with listening closed. For example, with
    // mIsBumpMode false detection restarts even when the flag is false. Otherwise startListenBump
    // runs only if listening was open at pause; onPause cleared the flag, so the call sets it and
    // restarts detection.
    if (mIsReceivedGallery) {
      mIsBumpOpen = mIsBumpOpenOld;
      if ((mNearShareNotOpenDialog == null || !mNearShareNotOpenDialog.isShowing())
              && (!mIsBumpMode || mIsBumpOpen)) {
        mShakeManager.startDetect();
      }
    } else {
      if (mIsBumpOpenOld) {
        startListenBump();
      }
    }
    
  }
  

  /**
   * onPause()函数的处理
   */
  public void onPause() { 
      // Saved before stopListenBump clears mIsBumpOpen. In the other order the saved value would
      // always be false and onResume would never reopen listening.
      mIsBumpOpenOld = mIsBumpOpen;
      stopListenBump();
      stoptLocate();
      mShakeManager.stopDetect();
  }
  
  /**
   * 重新开启shake侦听
   */
  public void reopenDetect() {
    // Restarts detection without touching mIsBumpOpen, so a shake while the flag is false goes to
    // the not-open branch.
    mShakeManager.startDetect();
  }
  
}
