package com.baidu.cloud.gallery.upload;

import android.content.Context;
import android.os.Build;

import com.baidu.cloud.gallery.FaceManager;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.network.NetworkHolder;

import cn.garrilix.lib.multipart.Part;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Uploads for the star look-alike: the user's face picture, which the star search then runs on,
 * and the picture of a finished comparison, which is shared. Neither is recorded locally.
 */
public class FaceStarUploadUnit extends UploadUnit {

    /** Result given to OnGetPicInfoListener for a failed upload. */
    private static final int UPLOAD_FAIL = 7;

    public interface OnUploadCompletedListenerForFaceStar {
        /**
         * @param uploadResult 4 when uploaded
         * @param sid the picture id
         * @param url the picture's big url
         */
        public void onCompleted(int uploadResult, String sid, String url);
    }

    public interface OnGetPicInfoListener {
        /**
         * @param result 4 uploaded, 7 failed, or FaceManager.SPACE_NOT_ENOUGH (no space left)
         * @param p the uploaded picture, null unless result is 4
         */
        public void onCompleted(int result, PicInfo p);
    }

    private OnUploadCompletedListenerForFaceStar mFaceStarListener;
    private OnGetPicInfoListener mGetPicInfoListener;

    private boolean mIsCompareResult = false;
    private boolean mIsShare;
    private String mStarPicId;
    private String mUserPid;
    private String mSimilarity;
    private String mStarId;

    /**
     * The face picture goes to no album.
     */
    public FaceStarUploadUnit(String path, Context context) {
        super(path, Build.MODEL, 0, null, NetworkHolder.bduss, false, context, null);
    }

    public FaceStarUploadUnit(String path, int permission, String albumId, String bduss,
                              Context context) {
        super(path, Build.MODEL, permission, albumId, bduss, false, context, null);
    }

    public void setOnCompleteListenerForFaceStar(OnUploadCompletedListenerForFaceStar listener) {
        mFaceStarListener = listener;
    }

    public void setOnGetPicInfoListener(OnGetPicInfoListener listener) {
        mGetPicInfoListener = listener;
    }

    @Override
    public void upload() {
        send();
        OnUploadCompletedListenerForFaceStar listener = mFaceStarListener;
        if (listener != null) {
            String url = null;
            if (mData != null) {
                JSONObject urls = mData.optJSONObject("picture_url");
                url = urls == null ? null : urls.optString("big", null);
            }
            listener.onCompleted(status, mPicId, url);
        }
    }

    /**
     * Uploads the comparison picture together with what it compares, and hands the uploaded
     * picture to the OnGetPicInfoListener.
     */
    public void uploadCompareResult(boolean isShare, String starPicId, String userPid,
                                    String similarity, String starId) {
        mIsCompareResult = true;
        mIsShare = isShare;
        mStarPicId = starPicId;
        mUserPid = userPid;
        mSimilarity = similarity;
        mStarId = starId;
        send();
        OnGetPicInfoListener listener = mGetPicInfoListener;
        if (listener == null) {
            return;
        }
        if (status == 4) {
            listener.onCompleted(4, toPicInfo());
        } else if (getErrCode() == 309) {
            listener.onCompleted(FaceManager.SPACE_NOT_ENOUGH, null);
        } else {
            listener.onCompleted(UPLOAD_FAIL, null);
        }
    }

    @Override
    protected void addParts(List<Part> parts) throws IOException {
        super.addParts(parts);
        if (mIsCompareResult) {
            addStringPart(parts, "star_pid", mStarPicId);
            addStringPart(parts, "user_pid", mUserPid);
            addStringPart(parts, "similarity", mSimilarity);
            addStringPart(parts, "star_id", mStarId);
            addStringPart(parts, "is_share", mIsShare ? "1" : "0");
        }
    }

    private PicInfo toPicInfo() {
        PicInfo info = new PicInfo();
        info.isInCloud = true;
        info.isLocal = false;
        info.sid = mPicId;
        info.scope = mPermission;
        info.originalUrl = mData.optString("picture_raw_url");
        JSONObject urls = mData.optJSONObject("picture_url");
        if (urls != null) {
            info.url_large = urls.optString("big");
            info.url_mid = urls.optString("middle");
            info.url_small = urls.optString("small");
        }
        info.mCurrentLoadUrl = info.url_small;
        info.shareUrl = mData.optString("picture_share_url");
        info.width = mData.optInt("picture_width");
        info.height = mData.optInt("picture_height");
        info.picScale = info.width + ":" + info.height;
        return info;
    }
}
