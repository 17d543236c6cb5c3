/*
 * Drives one share session through a chain of background tasks, each of which reports back through
 * an after* callback that decides the next step. The order is check-in, an optional match request,
 * a write of this side's confirm or cancel choice, a read of the transfer state, and, for a
 * receiving side, a copy of the pictures. The entity built in start is replaced by each callback's
 * merged copy, so later steps see fields set by earlier ones. Outcomes go to the view manager
 * passed to the constructor, and cancel stops whichever task references are still set.
 */
package com.baidu.cloud.gallery.nearshare;

import com.baidu.cloud.gallery.network.resq.NearShareCheckInResponse;
import com.baidu.cloud.gallery.network.resq.NearShareCopyPicturesResponse;
import com.baidu.cloud.gallery.network.resq.NearShareReadSourceResponse;
import com.baidu.cloud.gallery.network.resq.NearShareWriteSourceResponse;

import java.util.ArrayList;

/**
 * NearShare的管理类
 *
 */
public class NearShareManager {
    /*dialog上显示的返回字符串*/
    public String mReturnString = "";
    /*NearShare的Entity*/
    public NearShareEntity mNearShareEntity;
    /*NearShare的ViewManager*/
    private NearShareViewManager mNearShareViewManager;
    /*NearShare的签到Thread*/
    private CheckInManager mCheckInManager;
    /*NearShare的配对请求Thread*/
    private AskMatchManager mAskMatchManager;
    /*NearShare的写传输状态Thread*/
    private WriteResourceManager mWriteResourceManager;
    /*NearShare的读传输状态Thread*/
    private ReadResourceManager mReadResourceManager;
    /*NearShare的复制接收图片Thread*/
    private CopyPicturesManager mCopyPicturesManager;

    public NearShareManager(NearShareViewManager nearShareViewManager) {
        mNearShareViewManager = nearShareViewManager;
    }
    
    /**
     * 开始shakeNearShare，实质是开始签到
     * @param sendList 要shake的图片list
     */
    public void start(ArrayList<String> sendList) {
      // A fresh entity for every start drops the fields left by an earlier session; all later
      // callbacks merge into this instance.
      mNearShareEntity = new NearShareEntity();
      mNearShareEntity.mSendList = sendList;
        mCheckInManager = new CheckInManager(this, mNearShareEntity);
        mCheckInManager.start();
    }

    /**
     * 签到结束后的处理  
     * @param resp 签到返回的结果
     */
    public void afterCheckIn(NearShareCheckInResponse resp) {
        if (resp == null || resp.mNearShareEntity == null) {
          showConnectError();
        } else {
          // copyCheckResult returns the merged entity, which replaces the current one. A zero
          // mStat means no partner yet, so a separate match request is sent; any other value
          // counts as a found partner and goes straight to matchSuccess.
          mNearShareEntity = mNearShareEntity.copyCheckResult(resp.mNearShareEntity);
          if (mNearShareEntity.mStat == 0) {
              mAskMatchManager = new AskMatchManager(this);
              mAskMatchManager.start();
          } else {
              afterFindPartner();
          }
        }
        // Cleared on every path, including errors, so a later cancel no longer reaches the
        // finished check-in task.
        mCheckInManager = null;
    }

    /**
     * 配对请求结束后的处理  
     * @param resp 配对请求返回的结果
     */
    public void afterAskMatch(NearShareCheckInResponse resp) {
      if (resp == null || resp.mNearShareEntity == null) {
        showConnectError();
      } else {
        mNearShareEntity = mNearShareEntity.copyCheckResult(resp.mNearShareEntity);
        // A second zero mStat ends this attempt through matchFail, which moves the view manager on
        // to its next try-again dialog.
        if (mNearShareEntity.mStat == 0) {
            mNearShareViewManager.matchFail();
        } else {
            afterFindPartner();
        }
      }
      mAskMatchManager = null;
    }

    /**
     * 请求配对成功后的处理  
     */
    private void afterFindPartner() {
        mNearShareViewManager.matchSuccess();
    }

    /**
     * 用户确认配对  
     */
    public void comfirmMatch() {
        // Confirm and cancel send the same write request and differ only in this flag, which
        // afterWrite reads to decide whether to continue.
        mNearShareEntity.mIsSelfComfirmed = true;
        mWriteResourceManager = new WriteResourceManager(this, mNearShareEntity);
        mWriteResourceManager.start();
    }
    
    /**
     * 用户取消配对  
     */
    public void cancelMatch() {
      mNearShareEntity.mIsSelfComfirmed = false;
      mWriteResourceManager = new WriteResourceManager(this, mNearShareEntity);
      mWriteResourceManager.start();
    }

    /**
     * 用户配对与取消操作成功后的处理
     * @param resp 用户配对与取消操作返回的结果
     */
    public void afterWrite(NearShareWriteSourceResponse resp) {
        // After a cancel write the response is ignored and the session stops here. After a
        // confirm, a zero error code moves on to reading the transfer state, and any other code
        // shows the connect error.
        if (mNearShareEntity.mIsSelfComfirmed) {
            if (resp == null || resp.mNearShareEntity == null) {
              showConnectError();
            } else { 
              mNearShareEntity = mNearShareEntity.copyWriteResult(resp.mNearShareEntity);
              if (mNearShareEntity.mErrorCode != 0) {
                showConnectError();
              }
              if (mNearShareEntity.mErrorCode == 0) {
                  mReadResourceManager = new ReadResourceManager(this, mNearShareEntity);
                  mReadResourceManager.start();
              }
              mWriteResourceManager = null;
            }
        }
    }

    /**
     * 传输成功后的处理  
     * @param resp 读传输状态返回的结果
     */
    public void afterRead(NearShareReadSourceResponse resp) {
      if (resp == null || resp.mNearShareEntity == null) {
        showConnectError();
      } else {
        mNearShareEntity = mNearShareEntity.copyReadResult(resp.mNearShareEntity);
          
          // The send-success dialog needs four things: this side sends, it does not receive, the
          // error code is 0, and mIsPartnerConfirmed equals PARTNER_CONFIRM.
          if (mNearShareEntity.getIsSend()) {
              if (!mNearShareEntity.getIsRecieved()) {
              //判断传递是否成功
                if (mNearShareEntity.mErrorCode == 0 &&
                    mNearShareEntity.mIsPartnerConfirmed == NearShareEntity.PARTNER_CONFIRM) {
                    //传递成功弹成功提示
                    mNearShareViewManager.showSendSuccessDialog();
                }
              } 
          }
        // Runs for sending and receiving sides alike, so any non-zero code shows the receive-error
        // dialog even when this side only sends.
        if (mNearShareEntity.mErrorCode != 0) {
          //服务端错误
          mNearShareViewManager.showReceiveErrorDialog();
        }
        // With a zero error code, any mIsPartnerConfirmed other than PARTNER_CONFIRM shows the
        // partner-cancel dialog. With PARTNER_CONFIRM, a receiving side starts copying the
        // pictures.
        if (mNearShareEntity.mErrorCode == 0) {
          if (mNearShareEntity.mIsPartnerConfirmed != NearShareEntity.PARTNER_CONFIRM) {
              mNearShareViewManager.showPartnerCancelDialog();
          } else {
              //传递成功
              if (mNearShareEntity.getIsRecieved()) {
                mCopyPicturesManager = new CopyPicturesManager(this, mNearShareEntity);
                mCopyPicturesManager.start();
              }
          }
        }
        // Cleared only after a response carrying an entity was handled; cancel still reaches the
        // read task otherwise.
        mReadResourceManager = null;
      }
    }

    /**
     * 接收图片存管成功后的处理
     * @param resp 接收图片存管返回的结果
     */
    public void afterCopy(NearShareCopyPicturesResponse resp) {
      if (resp == null || resp.mNearShareEntity == null) {
        showConnectError();
      } else {
        // Error codes split three ways: 309 shows the storage dialog, any other non-zero code the
        // connect error, and zero the success path.
        mNearShareEntity = mNearShareEntity.copyCopyPictureResult(resp.mNearShareEntity);
        // 309: sdcard空间不足
        if (mNearShareEntity.mErrorCode != 0 && mNearShareEntity.mErrorCode != 309) {
            //服务端错误
            showConnectError();
        } else if (mNearShareEntity.mErrorCode == 309) {
          showMemoryError();
        } else {
          if (!resp.mReturnString.equals("")) {
            // An empty return string shows no dialog at all. A non-empty one is kept here first,
            // where the view manager reads it through getRetrunString.
            mReturnString = resp.mReturnString;
            mNearShareViewManager.showReceiveSuccessDialog();
          }
        }
      }
    }
    
    /**
     * 取消NearShare
     */
    public void cancel() {
        // Only the check-in, match, write and read tasks are cancelled, each only while its
        // reference is set; the after* callbacks clear these references as results are handled.
        if (mCheckInManager != null) {
            mCheckInManager.cancel();
        }
        if (mAskMatchManager != null) {
            mAskMatchManager.cancel();
        }
        if (mWriteResourceManager != null) {
            mWriteResourceManager.cancel();
        }
        if (mReadResourceManager != null) {
            mReadResourceManager.cancel();
        }
    }

    /**
     * 显示连接错误的dialog
     */
    private void showConnectError() {
      mNearShareViewManager.showConnectErrorDialog();
    }
    
    /**
     * 显示sdcard空间不足的dialog
     */
    private void showMemoryError() {
      mNearShareViewManager.showMemoryErrorDialog();
    }

}
