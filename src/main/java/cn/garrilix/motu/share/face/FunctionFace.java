/*
 * Faces defined in code: each row of functionData becomes one FunctionFace, whose image is an
 * Android drawable resource. InitFunctionFaceList stores the context in a static field that
 * getFaceDrawable reads, so it must run first. FaceManager puts these only in its full list.
 */
package cn.garrilix.motu.share.face;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class FunctionFace implements Face {

	private static Context context;
	private String faceName;
	private String faceDescription;
	private int faceDrawableID;

	public static List<FunctionFace> InitFunctionFaceList(Context context) {
		FunctionFace.context = context;
		List<FunctionFace> functionFaceList = new LinkedList<FunctionFace>();
		// Rows must be {String, String, Integer}; other types throw ClassCastException, and a null
		// ID fails when unboxed.
		for (Object[] row: functionData) {
			functionFaceList.add(new FunctionFace(
					(String) row[0], (String) row[1], (Integer) row[2]));
		}
		return functionFaceList;
	}

	private static Object[][] functionData = {
	};
	
	public FunctionFace(String faceName, String faceDescription,
			int faceDrawableID) {
		this.faceName = faceName;
		this.faceDescription = faceDescription;
		this.faceDrawableID = faceDrawableID;
	}

	public FaceType getFaceType() {
		return FaceType.FunctionFace;
	}

	public String getFaceName() {
		// Returned as stored, without the parentheses the other face types add.
		return faceName;
	}

	public String getFaceDescription() {
		return faceDescription;
	}

	public Drawable getFaceDrawable() {
		return context.getResources().getDrawable(faceDrawableID);
	}
}
