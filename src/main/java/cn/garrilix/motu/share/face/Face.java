/*
 * Common view of a face that FaceManager lists: its display name, description, image and FaceType.
 */
package cn.garrilix.motu.share.face;

import android.graphics.drawable.Drawable;

public interface Face {
	public String getFaceName();

	public String getFaceDescription();

	public Drawable getFaceDrawable();

	public FaceType getFaceType();

}
