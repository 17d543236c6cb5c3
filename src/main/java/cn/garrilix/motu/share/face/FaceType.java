/*
 * Kinds of face that Face.getFaceType reports.
 */
package cn.garrilix.motu.share.face;

public enum FaceType {
	
	PreDefinedFace,
	
	ExtendFace,
	
	CustomFace,
	
	FunctionFace;
}
