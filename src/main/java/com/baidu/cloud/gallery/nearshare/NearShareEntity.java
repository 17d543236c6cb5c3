/*
 * Holds the state of one near-share session: the match status, the last error, the session
 * identifiers and the lists of pictures sent and received. Each copy method copies in only the
 * fields that a given kind of server reply carries, and returns this so that calls can be chained.
 */
package com.baidu.cloud.gallery.nearshare;

import java.util.ArrayList;

public class NearShareEntity {

	/**
	 * 好友等待对方回复
	 */
	static final public int PARTNER_WAIT = 1;
	
	/**
	 * 好友确认传送图片
	 */
	static final public int PARTNER_CONFIRM = 2;
	
	/**
	 * 好友取消传送图片
	 */
	static final public int PARTNER_CANCEL = 3;
	
	/**
	 * 匹配状态，1表示匹配成功
	 */
	public int mStat;
	
	/**
	 * 错误码0表示成功，其他表示失败
	 */
	public int mErrorCode = -1;

	/**
	 * 错误信息
	 */
	public String mErrorMsg = "";

	/**
	 * app发送给自己的照片
	 */
	public ArrayList<String> mSendList = new ArrayList<String>();
	
	/**
	 * 从公网获取
	 */
	public String mSid = "";
	
	/**
	 * 从公网获取 
	 */
	public String mUserId = "";
	
	/**
	 * 从公网获取
	 */
	public String mUserName = "";
	
	/**
	 * 匹配成功后的时间
	 */
	public String mMatched_time = "";
	
	/**
	 * 好友发送给自己的照片
	 */
	public ArrayList<String> mRecievedList = new ArrayList<String>();
	
	/**
	 * 自己是否已经确定
	 */
	public boolean mIsSelfComfirmed = false;
	
	/**
	 * 好友是否已经确定
	 */
	public int mIsPartnerConfirmed = PARTNER_WAIT;

	/**
	 * 是否有获得照片
	 * @return true表示获得，false表示未获得
	 */
	public boolean getIsRecieved() {
		// true only when at least one received picture path is present; an empty list gives false.
		if (mRecievedList.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否有发送照片
	 * @return true表示发送
	 */
	public boolean getIsSend() {
		if (mSendList.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 复制签到信息
	 */
	public NearShareEntity copyCheckResult(NearShareEntity nearShareEntity) {
		// The received list is assigned by reference, so this entity and the source share the same
		// list object afterwards; mSendList and the confirmation flags are left unchanged.
		mErrorCode = nearShareEntity.mErrorCode;
		mErrorMsg = nearShareEntity.mErrorMsg;
		mStat = nearShareEntity.mStat;
		mSid = nearShareEntity.mSid;
		mUserId = nearShareEntity.mUserId;
		mUserName = nearShareEntity.mUserName;
		mMatched_time = nearShareEntity.mMatched_time;
		mRecievedList = nearShareEntity.mRecievedList;
		return this;
	}

	/**
	 * 复制写数据信息
	 */
	public NearShareEntity copyWriteResult(NearShareEntity nearShareEntity) {
		// Only the error code and message are taken from a write reply.
		mErrorCode = nearShareEntity.mErrorCode;
		mErrorMsg = nearShareEntity.mErrorMsg;
		return this;
	}

	/**
	 * 复制读取数据信息
	 */
	public NearShareEntity copyReadResult(NearShareEntity nearShareEntity) {
		mErrorCode = nearShareEntity.mErrorCode;
		mErrorMsg = nearShareEntity.mErrorMsg;
		// A read reply also updates the partner state, which is one of PARTNER_WAIT,
		// PARTNER_CONFIRM or PARTNER_CANCEL.
		mIsPartnerConfirmed = nearShareEntity.mIsPartnerConfirmed;
		return this;
	}

	public NearShareEntity copyCopyPictureResult(
			NearShareEntity nearShareEntity) {
		mErrorCode = nearShareEntity.mErrorCode;
		mErrorMsg = nearShareEntity.mErrorMsg;
		return this;
	}
}
