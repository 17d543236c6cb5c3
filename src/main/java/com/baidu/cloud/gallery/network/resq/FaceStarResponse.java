/*
 * Parses the star-face reply into one FaceStarCompare: the error code and message come from the
 * top level, an error count from the outer data object, and every star and face field from a
 * second data object nested inside it. Most keys are read with get*, so a missing key aborts the
 * parse with a JSONException; only similarity, the user picture fields and text are optional.
 */
package com.baidu.cloud.gallery.network.resq;

import com.baidu.cloud.gallery.data.FaceStarCompare;
import com.baidu.cloud.gallery.network.HttpJSONResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceStarResponse extends HttpJSONResponse {
    public FaceStarCompare faceStarCompare;

    public FaceStarResponse(byte[] rst,Object tag) {
        super(rst,tag);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        faceStarCompare = new FaceStarCompare();
        faceStarCompare.setmErrorCode(json.getInt("err_code"));
        faceStarCompare.setmErrorMsg(json.getString("err_msg"));
        JSONObject data =  json.getJSONObject("data");
        faceStarCompare.setFaceErrorNum(data.getInt("face_num_error"));

        // The star details sit one level deeper, under data.data; reusing the variable means the
        // outer object is no longer reachable below this line.
        data = data.getJSONObject("data");
        faceStarCompare.setStarNum(data.getInt("star_num"));
        faceStarCompare.setStarId(data.getString("star_id"));
        faceStarCompare.setStarName(data.getString("star_name"));
        // optDouble yields NaN when the key is missing, so similarity becomes the text "NaN"
        // rather than null.
        faceStarCompare.setSimilarity(String.valueOf(data.optDouble("similarity")));
        faceStarCompare.setStarPicId(data.getString("star_pid"));
        faceStarCompare.setStarPicUrl(data.getString("star_url"));
        faceStarCompare.setUserPid(data.optString("user_original_pid"));
        faceStarCompare.setUserPicurl(data.optString("user_original_url"));
        faceStarCompare.setStarRank(data.getInt("star_rank"));
        faceStarCompare.setError_label(data.optString("text"));
        // These box values arrive as text and are parsed, so "120" gives 120, while "12.5" or an
        // empty string throws NumberFormatException, which is not a JSONException.
        faceStarCompare.star_face_left = Integer.parseInt(data.getString("star_face_left"));
        faceStarCompare.star_face_top = Integer.parseInt(data.getString("star_face_top"));
        faceStarCompare.star_width = Integer.parseInt(data.getString("star_width"));
        faceStarCompare.star_height = Integer.parseInt(data.getString("star_height"));
        faceStarCompare.star_face_height = Integer.parseInt(data.getString("star_face_height"));
        faceStarCompare.star_face_width = Integer.parseInt(data.getString("star_face_width"));

        faceStarCompare.face_top=Integer.parseInt(data.getString("face_top"));
        faceStarCompare.face_left=Integer.parseInt(data.getString("face_left"));
        faceStarCompare.height=Integer.parseInt(data.getString("height"));
        faceStarCompare.width=Integer.parseInt(data.getString("width"));
        faceStarCompare.face_width=Integer.parseInt(data.getString("face_width"));
        faceStarCompare.face_height=Integer.parseInt(data.getString("face_height"));

    }
}
