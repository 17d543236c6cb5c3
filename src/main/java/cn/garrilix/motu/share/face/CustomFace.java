/*
 * Loads user-defined faces from the private SharedPreferences file customFaceConfig and serves
 * each one's name, description and image. InitCustomFaceList reads a count and then a name and
 * description per index. It also stores the context in a static field that every instance's
 * getFaceDrawable uses, so it must run before any image is requested.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class CustomFace implements Face {

	private static Context mContext;
	private static final String CUSTOM_FACE_CFG_FILE = "customFaceConfig";
	private String faceName;
	private String faceDescription;

	/**
	 * Keys are "count", then "cfn0"/"cfd0", "cfn1"/"cfd1" and so on; a missing key yields its own
	 * text, e.g. "cfn2", and a missing count gives an empty list.
	 */
	public static List<CustomFace> InitCustomFaceList(Context mContex) {
		mContext = mContex;
		List<CustomFace> customFaceList = new LinkedList<CustomFace>();
		SharedPreferences sp = mContex.getSharedPreferences(CUSTOM_FACE_CFG_FILE, Context.MODE_PRIVATE);
		int count = sp.getInt("count", 0);
		for (int i = 0; i<count; i++) {
			customFaceList.add(new CustomFace( sp.getString("cfn" + i, "cfn" + i), sp.getString("cfd" + i, "cfd" + i)));
		}
		return customFaceList;
	}
	public CustomFace(String faceName, String faceDescription) {
		this.faceName = faceName;
		this.faceDescription = faceDescription;
	}
	
	public FaceType getFaceType() {
		return FaceType.ExtendFace;
	}
	
	public String getFaceName() {
		// "smile" becomes "(:smile)".
		return "(:" + faceName +")";
	}
	
	public String getFaceDescription() {
		return faceDescription;
	}
	
	/**
	 * Returns null when isLeos is true; otherwise the image is decoded from the file at
	 * /images/user/ plus the stored name.
	 */
	public Drawable getFaceDrawable() {
		if (Lenovo.isLeos())
			return null;

		String imageName = "/images/user/" + faceName;
		return new BitmapDrawable(mContext.getResources(), imageName);
	}

}
