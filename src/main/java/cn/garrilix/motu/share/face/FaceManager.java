/*
 * Builds and holds two face lists, created lazily by getFaceManager. setmContext must be called
 * first, or getFaceManager logs and returns null. The lists are static, so every instance shares
 * them, and each source is read once for each list.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FaceManager {

	private static FaceManager mFaceManager;
	private static List<Face> mFaceList;
	private static List<Face> mAllFaceList;

	private static Context mContext = null;

	public static void setmContext(Context mContext) {
		FaceManager.mContext = mContext;
	}

	private FaceManager() {
		InitFaceList();
	}

	/**
	 * Returns before either list is created when isLeos is true, so both getters then return null.
	 */
	private void InitFaceList() {
		if (Lenovo.isLeos())
			return;
		// Predefined, extension and custom faces, without the function faces.
		mFaceList = new ArrayList<Face>();
		mFaceList.addAll(PreDefinedFace.InitPreDefinedFaceList(mContext));
		mFaceList.addAll(ExtendFace.InitExtendFaceList(mContext));
		mFaceList.addAll(CustomFace.InitCustomFaceList(mContext));

		// The same three sources are re-read rather than copied, and the function faces are added
		// as well.
		mAllFaceList = new ArrayList<Face>();
		mAllFaceList.addAll(PreDefinedFace.InitPreDefinedFaceList(mContext));
		mAllFaceList.addAll(ExtendFace.InitExtendFaceList(mContext));
		mAllFaceList.addAll(CustomFace.InitCustomFaceList(mContext));
		mAllFaceList.addAll(FunctionFace.InitFunctionFaceList(mContext));
	}

	public List<Face> getFaceList() {
		return mFaceList;
	}
	
	public List<Face> getAllFaceList() {
		return mAllFaceList;
	}
	
	public static FaceManager getFaceManager() {
		// mFaceList, not mFaceManager, is checked, so while the lists stay null each call builds a
		// new manager.
		if (mFaceList == null) {
			if (mContext == null) {
				Log.d("face manager", "face manager context is null");
				return null;
			}
			mFaceManager = new FaceManager();
		}

		return mFaceManager;
	}

}
