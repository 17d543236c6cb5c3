package com.baidu.cloud.gallery.data;

import java.util.Arrays;
import java.util.List;

/**
 * One message-center entry. It is a picture record too, so the list can load the message's
 * picture through the image loader; the picture URL is set into mCurrentLoadUrl when bound.
 * The picture description uses PicInfo's, and the sender name PicInfo's userName.
 */
public class MsgCenterBean extends PicInfo {

	private static final long serialVersionUID = 5320743214932096716L;

	/**
	 * Message types the list shows; the server is asked for these only, and others are dropped.
	 * Type 23 is not here: it is type 22 with is_reply set, derived when the answer is parsed.
	 */
	public static final List<Integer> MSG_TYPE_LIST = Arrays.asList(9, 10, 11, 12, 15, 17, 18, 19, 22);

	private String msgId;
	private int type;
	private String isRead;
	private long createTime;
	private String createTimeFormat;
	private String userId;
	private String groupId;
	private String groupName;
	private String applyContent;
	private String postId;
	private String postTitle;
	private String pictureId;
	private String content;
	private String picUrl;
	private String groupCoverPicUrl;
	private String picUrlBig;
	private int handleJoinType;

	/**
	 * MSG_TYPE_LIST as a JSON array, e.g. "[9,10,11]", the form of the msg_types parameter.
	 */
	public static String getMsgTypeJson() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < MSG_TYPE_LIST.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(MSG_TYPE_LIST.get(i));
		}
		return sb.append(']').toString();
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * Seconds since the epoch, as the server sends it.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeFormat() {
		return createTimeFormat;
	}

	public void setCreateTimeFormat(String createTimeFormat) {
		this.createTimeFormat = createTimeFormat;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getApplyContent() {
		return applyContent;
	}

	public void setApplyContent(String applyContent) {
		this.applyContent = applyContent;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getGroupCoverPicUrl() {
		return groupCoverPicUrl;
	}

	public void setGroupCoverPicUrl(String groupCoverPicUrl) {
		this.groupCoverPicUrl = groupCoverPicUrl;
	}

	public String getPicUrlBig() {
		return picUrlBig;
	}

	public void setPicUrlBig(String picUrlBig) {
		this.picUrlBig = picUrlBig;
	}

	/**
	 * State of a join request: 0 not handled yet, 1 agreed, 2 rejected.
	 */
	public int getHandleJoinType() {
		return handleJoinType;
	}

	public void setHandleJoinType(int handleJoinType) {
		this.handleJoinType = handleJoinType;
	}
}
