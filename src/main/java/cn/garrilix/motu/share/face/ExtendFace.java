/*
 * Loads extension faces from the private SharedPreferences file extendFaceConfig and serves each
 * one's name, description and image. InitExtendFaceList reads a count and then a name and
 * description per index. It also stores the context in the static field that getFaceDrawable
 * reads, so it must run first.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class ExtendFace implements Face {

	private static Context mContext;
	private static final String EXTEND_FACE_CFG_FILE = "extendFaceConfig";
	private String faceName;
	private String faceDescription;

	/**
	 * Keys are "efn" and "efd" plus the index from 0 to count-1; a missing key falls back to its
	 * own text, e.g. "efd1".
	 */
	public static List<ExtendFace> InitExtendFaceList(Context mContex) {
		mContext = mContex;
		List<ExtendFace> extendFaceList = new LinkedList<ExtendFace>();
		SharedPreferences sp = mContex.getSharedPreferences(EXTEND_FACE_CFG_FILE, Context.MODE_PRIVATE);
		int count = sp.getInt("count", 0);
		for (int i = 0; i<count; i++) {
			extendFaceList.add(new ExtendFace( sp.getString("efn" + i, "efn" + i), sp.getString("efd" + i, "efd" + i)));
		}
		return extendFaceList;
	}
	public ExtendFace(String faceName, String faceDescription) {
		this.faceName = faceName;
		this.faceDescription = faceDescription;
	}
	
	public FaceType getFaceType() {
		return FaceType.ExtendFace;
	}
	
	public String getFaceName() {
		// "smile" becomes "(smile)", without the colon CustomFace adds.
		return "(" + faceName +")";
	}
	
	public String getFaceDescription() {
		return faceDescription;
	}
	
	/**
	 * Null when isLeos is true; otherwise decoded from /images/extension/ plus the stored name.
	 */
	public Drawable getFaceDrawable() {
		if (Lenovo.isLeos())
			return null;

		String imageName = "/images/extension/" + faceName;
		return new BitmapDrawable(mContext.getResources(), imageName);
	}
}
