/*
 * Turns the read reply into one of three partner states on a new NearShareEntity. Any nonzero
 * error code returns early and leaves mIsPartnerConfirmed at the entity's default. Otherwise data
 * is either the literal "empty", meaning no answer yet, or a JSON object written as a string whose
 * isConfirmed field chooses between confirmed and cancelled.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.nearshare.NearShareEntity;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NearShareReadSourceResponse extends HttpJSONResponse {

	public NearShareEntity mNearShareEntity;

	public NearShareReadSourceResponse(byte[] rst, Object tag) {
		super(rst, tag);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		mNearShareEntity = new NearShareEntity();
		mNearShareEntity.mErrorCode = json.getInt("err_code");
		mNearShareEntity.mErrorMsg = json.getString("err_msg");

		if (mNearShareEntity.mErrorCode != 0) {
			return; // 返回失败,直接return
		}

		String returnStr = json.getString("data");
		if (returnStr.equals("empty")) {
			mNearShareEntity.mIsPartnerConfirmed = NearShareEntity.PARTNER_WAIT; // 对方没有发送确认消息
		} else {
			// data holds JSON as text, so it is parsed a second time. Malformed text throws
			// JSONException.
			JSONObject reslutJSONObject = new JSONObject(returnStr);
			int returnNumber = reslutJSONObject.getInt("isConfirmed");
			// Only 1 means confirmed; 0 or any other number counts as a cancel. getInt also
			// accepts the string "1" that NearShareWriteSourceRequest puts under this key.
			if (returnNumber == 1) {
				mNearShareEntity.mIsPartnerConfirmed = NearShareEntity.PARTNER_CONFIRM; // 对方确认了配对成功
			} else {
				mNearShareEntity.mIsPartnerConfirmed = NearShareEntity.PARTNER_CANCEL; // 对方取消配对
			}
		}

	}

}
