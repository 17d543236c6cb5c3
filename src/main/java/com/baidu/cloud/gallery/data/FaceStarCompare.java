/*
 * Holds one face-to-star match result (ids, rank, similarity text, user and star picture URLs,
 * error details) together with the face boxes used to crop both portraits. getBitmap reads a
 * picture from the on-disk cache keyed by its URL, or downloads it and stores it there as JPEG
 * when absent. It then passes the decoded bitmap to getScaleBitmap. That method crops a 3:4
 * region, centered on the face box when the source is larger than the target and on the middle of
 * the image otherwise, and draws it into a fresh target-sized bitmap. The public face and size
 * fields are filled directly by callers, and the star flag chooses between the user set and the
 * star set.
 */
package com.baidu.cloud.gallery.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.baidu.cloud.gallery.lib.Directories;
import com.baidu.cloud.gallery.util.DisplayUtil;
import com.baidu.cloud.gallery.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class FaceStarCompare extends CloudImage {

    private static final long serialVersionUID = 1217367882490992219L;
    private String TAG = "FaceStarCompare";
    private String starId;
    private int starRank;
    private int starNum;
    private String starPicId;
    private String similarity;
    private String starPicUrl;
    private String userPid;
    private String userPicurl;
    private String starName;

    private int faceErrorNum;

    public int getFaceErrorNum() {
        return faceErrorNum;
    }

    public void setFaceErrorNum(int faceErrorNum) {
        this.faceErrorNum = faceErrorNum;
    }

    private int mErrorCode;
    private String mErrorMsg;

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int paramErrorCode) {
        this.mErrorCode = paramErrorCode;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }

    public void setmErrorMsg(String paramErrMsg) {
        this.mErrorMsg = paramErrMsg;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public String getStarId() {
        return starId;
    }

    public void setStarId(String starId) {
        this.starId = starId;
    }

    public String getStarPicId() {
        return starPicId;
    }

    public void setStarPicId(String starPicId) {
        this.starPicId = starPicId;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        // The formatted value is what gets stored, so getSimilarity returns text such as "87.50%"
        // rather than the raw input, and empty or unparsable input is stored as "".
        this.similarity = getSpecDecimal(similarity);
    }

    public String getStarPicUrl() {
        return starPicUrl;
    }

    public void setStarPicUrl(String starPicUrl) {
        this.starPicUrl = starPicUrl;
    }

    public String getUserPid() {
        return userPid;
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public String getUserPicurl() {
        return userPicurl;
    }

    public void setUserPicurl(String userPicurl) {
        this.userPicurl = userPicurl;
    }

    public int getStarRank() {
        return starRank;
    }

    public void setStarRank(int starRank) {
        this.starRank = starRank;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    /**
     * Does nothing; getBitmap takes the picture URL as a parameter instead of relying on a stored
     * load URL.
     */
    @Override
    protected void setLoadUrl() {
    }

    /**
     * Face box in the user picture, measured in the width x height space at 152 rather than in
     * decoded bitmap pixels; the star_ fields below hold the same for the star picture.
     */
    public int face_left;
    public int face_top;
    public int face_width;
    public int face_height;
    public int star_face_left;
    public int star_face_top;
    public int star_face_width;
    public int star_face_height;

    /**
     * Size of the picture the face coordinates refer to; a zero in either value makes
     * getScaleBitmap ignore the face box and crop the center.
     */
    public int width;
    public int height;
    public int star_width;
    public int star_height;

    /**
     * Returns a bitmap of the 116x156 dp target size, or null when the cached file cannot be
     * decoded, the download fails or memory runs out.
     */
    public Bitmap getBitmap(Context context, String loadurl, boolean star) {
        Bitmap b = null;
        // 116/156 is about 0.744, close to the 0.75 crop ratio used in getScaleBitmap, so the crop
        // is stretched only slightly when drawn.
        int target_w = DisplayUtil.dip2px(context, 116);
        int target_h = DisplayUtil.dip2px(context, 156);
        String key = loadurl;
        // The URL itself is the cache key, the same key used by getUserUrlCachePath and
        // getStarUrlCachePath.
        String path = Directories.getCachedFilePath(key);

        File file = new File(path);
        if (file.exists()) {
            //处理本地文件
            try {
                // An OutOfMemoryError while decoding is caught; after a garbage collection request
                // the method returns null.
                b = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                return b;
            }
            // A cached file that fails to decode is deleted so the next call downloads it again;
            // this call returns null.
            if (b != null) {
                b = getScaleBitmap(context, b, target_w, target_h, star);
            } else {
                //解析失败
                file.delete();
            }
        }else{
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            String cache = null;

            try
            {
                // The cache file is created before connecting so the decoded picture can be
                // written into it through fos.
                file.createNewFile();
                fos = new FileOutputStream(file);
                LogUtils.d(TAG, "loadurl:" + loadurl);
                conn = (HttpURLConnection) new URL(loadurl).openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                // Only a 200 response is decoded; any other code leaves b null, so the method
                // returns null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // Kept so the finally block can remove the cached copy when the server marks
                    // the response as not cacheable.
                    cache = conn.getHeaderField("Cache-Control");
                    is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        // The picture is re-encoded as JPEG at quality 90 rather than saved byte
                        // for byte, and the in-memory bitmap is returned without reading the file
                        // back.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        b = bitmap;
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch(OutOfMemoryError oom){
                oom.printStackTrace();
                System.gc();
            }
            catch(NullPointerException npe){
                npe.printStackTrace();
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();

                        // The file is deleted only after fos is closed, and only when the whole
                        // header equals "no-cache" ignoring case, so a value such as "no-cache,
                        // max-age=0" keeps the file.
                        if (null != cache)
                        {
                            if (cache.equalsIgnoreCase("no-cache"))
                            {
                                file.delete();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(conn != null){
                    conn.disconnect();
                }
            }
            // getScaleBitmap returns null for a null source, so every failed download comes back
            // as null.
            b = getScaleBitmap(context, b, target_w, target_h, star);
        }
        return b;
    }

    public String getUserUrlCachePath() {
        return Directories.getCachedFilePath(userPicurl);
    }

    public String getStarUrlCachePath() {
        return Directories.getCachedFilePath(starPicUrl);
    }

    /**
     * Returns null for a null source; otherwise returns a new target_w x target_h bitmap and
     * recycles src_bitmap, so callers must not use the source afterwards.
     */
    public Bitmap getScaleBitmap(Context context, Bitmap src_bitmap, int target_w, int target_h, boolean star) {
        if (src_bitmap != null) {
            int src_width = src_bitmap.getWidth();
            int src_height = src_bitmap.getHeight();

            float wRatio = (float) src_width / (float) target_w;
            float hRatio = (float) src_height / (float) target_h;

            // The larger of the two scale factors; a value of 1 or less means the source fits
            // inside the target both ways, e.g. 100x150 against 348x468 gives 0.43.
            float ratio = wRatio > hRatio ? wRatio : hRatio;

            Bitmap dest_bitmap = null;

            // A source that reports no config falls back to ARGB_8888 for the destination.
            Bitmap.Config config = src_bitmap.getConfig();
            if (null == config) {
                dest_bitmap = Bitmap.createBitmap(target_w, target_h, Bitmap.Config.ARGB_8888);
            } else {
                dest_bitmap = Bitmap.createBitmap(target_w, target_h, src_bitmap.getConfig());
            }

            // Sources no larger than the target, and those of exactly 240x320, get a plain center
            // crop instead of a face-centered one.
            if (ratio <= 1.0f || (src_width == 240 && src_height == 320)) {
                Canvas canvas = new Canvas(dest_bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);//抗锯齿
                paint.setFilterBitmap(true);// 用来对Bitmap进行滤波处理，如果选择true，pain会使用抗锯齿方法，如果为false，则不使用,会导致图片锯齿比较明显
                paint.setDither(true);// 防抖动
                Rect src_rect = new Rect();
                // Center crop to 3:4: a 400x400 source gives rect_width 300 and the rect 50..350
                // by 0..400; a 300x600 source goes to the else branch with rect_height 400 and top
                // 100.
                if (src_width >= src_height * 0.75) {
                    int rect_width = (int) (src_height * 0.75);
                    src_rect.left = (src_width - rect_width) / 2;
                    src_rect.top = 0;
                    src_rect.right = src_rect.left + rect_width;
                    src_rect.bottom = src_height;
                } else {
                    int rect_height = src_width * 4 / 3;
                    src_rect.left = 0;
                    src_rect.top = (src_height - rect_height) / 2;
                    src_rect.right = src_width;
                    src_rect.bottom = src_rect.top + rect_height;
                }
                LogUtils.d(TAG, String.format("isStar? %d, w:%d,h:%d", star ? 1 : 0, src_width, src_height));
                LogUtils.d(TAG, String.format("1 left:%d,top:%d,right:%d,bottom:%d", src_rect.left, src_rect.top, src_rect.right, src_rect.bottom));

                // The crop is scaled to fill the whole target, whatever its own size.
                canvas.drawBitmap(src_bitmap, src_rect, new Rect(0, 0, target_w, target_h), paint);
            } else {
                Canvas canvas = new Canvas(dest_bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);//抗锯齿
                paint.setFilterBitmap(true);// 用来对Bitmap进行滤波处理，如果选择true，pain会使用抗锯齿方法，如果为false，则不使用,会导致图片锯齿比较明显
                paint.setDither(true);// 防抖动

                // The star flag picks the star_ face box and picture size; otherwise the user
                // values are used.
                int left = star ? star_face_left : face_left;
                int top = star ? star_face_top : face_top;
                int this_face_w = star ? star_face_width : face_width;
                int this_face_h = star ? star_face_height : face_height;
                int p_width = star ? star_width : width;
                int p_height = star ? star_height : height;

                Rect src_rect = new Rect();
                // Face center in the server's coordinate space; it is scaled to bitmap pixels
                // below.
                int fx = left + this_face_w / 2;
                int fy = top + this_face_h / 2;
                // A one-pass loop, so the break below can skip the face-based crop once the
                // fallback rect is set.
                do {
                    // Without a picture size the face box cannot be mapped to bitmap pixels, so
                    // the same center crop as the small-image branch is used, and the divisions
                    // below are never reached with a zero divisor.
                    if (p_width == 0 || p_height == 0) {
                        if (src_width >= src_height * 0.75) {
                            int rect_width = (int) (src_height * 0.75);
                            src_rect.left = (src_width - rect_width) / 2;
                            src_rect.top = 0;
                            src_rect.right = src_rect.left + rect_width;
                            src_rect.bottom = src_height;
                        } else {
                            int rect_height = src_width * 4 / 3;
                            src_rect.left = 0;
                            src_rect.top = (src_height - rect_height) / 2;
                            src_rect.right = src_width;
                            src_rect.bottom = src_rect.top + rect_height;
                        }
                        break;
                    }
                    int face_right = left + this_face_w;
                    int face_bottom = top + this_face_h;
                    // Factors map server coordinates to decoded pixels: a server width of 480
                    // against a 960-pixel bitmap gives 2.0, turning fx 200 into 400.
                    float server_scale_w = (float) src_width / (float) p_width;
                    float server_scale_h = (float) src_height / (float) p_height;
                    fx = (int) ((float) fx * server_scale_w);
                    fy = (int) ((float) fy * server_scale_h);
                    face_right = (int) ((float) face_right * server_scale_w);
                    // A local face_left that hides the field of the same name; it holds the scaled
                    // left edge of the face.
                    int face_left = (int) ((float) left * server_scale_w);


                    LogUtils.d(TAG, String.format("isStar? %d, w:%d,h:%d", star ? 1 : 0, src_width, src_height, p_width, p_height));
                    LogUtils.d(TAG, String.format("left:%d,top:%d,this_face_w:%d,this_face_h:%d,fx:%d,fy:%d", left, top, this_face_w, this_face_h, fx, fy));

                    // A wide source keeps its full height and takes a width of 0.75 times that
                    // height, centered on fx; a 960x800 source gives src_crop_w 600, and fx 200
                    // gives src_left -100, so the first branch pins the crop to 0..600.
                    if (src_width > src_height * 0.75) {
                        int src_crop_w = (int) (src_height * 0.75);
                        int src_left = fx - src_crop_w / 2;
                        int src_right = fx + src_crop_w / 2;
                        if (src_left <= 0) {
                            src_rect.left = 0;
                            src_rect.top = 0;
                            src_rect.right = src_crop_w;
                            src_rect.bottom = src_height;
                            // If the face sticks out past the pinned crop, the right edge moves to
                            // face_right and the left edge moves by the same amount, keeping the
                            // width: face_right 650 gives ex_right 50 and the rect 50..650.
                            if (src_rect.right < face_right) {
                                int ex_right = face_right - src_rect.right;
                                src_rect.right = face_right;
                                src_rect.left += ex_right;
                            }
                        } else if (src_right > src_width) {
                            src_rect.left = src_width - src_crop_w;
                            src_rect.top = 0;
                            src_rect.right = src_width;
                            src_rect.bottom = src_height;
                            if (src_rect.left > face_left) {
                                int ex_left = src_rect.left - face_left;
                                src_rect.right -= ex_left;
                                src_rect.left = face_left;
                            }
                        } else {
                            src_rect.left = src_left;
                            src_rect.top = 0;
                            src_rect.right = src_right;
                            src_rect.bottom = src_height;
                        }
                    } else if (src_width < src_height * 0.75) {
                        int src_crop_h = src_width * 4 / 3;
                        int src_top = fy - src_crop_h / 2;
                        int src_bottom = fy + src_crop_h / 2;
                        if (src_top <= 0) {
                            src_rect.left = 0;
                            src_rect.top = 0;
                            src_rect.right = src_width;
                            src_rect.bottom = src_crop_h;
                        } else if (src_bottom > src_height) {
                            src_rect.left = 0;
                            src_rect.top = src_height - src_crop_h;
                            src_rect.right = src_width;
                            src_rect.bottom = src_height;
                        } else {
                            src_rect.left = 0;
                            src_rect.top = src_top;
                            src_rect.right = src_width;
                            src_rect.bottom = src_bottom;
                        }
                    } else {
                        src_rect.left = 0;
                        src_rect.top = 0;
                        src_rect.right = src_width;
                        src_rect.bottom = src_height;
                    }
                } while (false);
                LogUtils.d(TAG, String.format("2 left:%d,top:%d,right:%d,bottom:%d", src_rect.left, src_rect.top, src_rect.right, src_rect.bottom));
                // The chosen crop is scaled into the full target area, as in the center-crop
                // branch.
                canvas.drawBitmap(src_bitmap, src_rect, new Rect(0, 0, target_w, target_h), paint);

            }

            // The source is recycled once it has been drawn into the new bitmap.
            if (dest_bitmap != null) {
                src_bitmap.recycle();
            }

            return dest_bitmap;
        } else {
            return null;
        }
    }

    private String error_label;

    public String getError_label() {
        return error_label;
    }

    public void setError_label(String error_label) {
        this.error_label = error_label;
    }

    /**
     * 保留两位小数
     */
    private String getSpecDecimal(String similarity) {
        // Gives two decimals and a percent sign, e.g. "87.5" becomes "87.50%" and "0.1234" becomes
        // "0.12%"; null, empty or unparsable input gives "", since the exception is ignored.
        String result = "";
        if (!TextUtils.isEmpty(similarity)) {
            try {
                float f = Float.parseFloat(similarity);
                DecimalFormat format = new DecimalFormat("##0.00");
                result = format.format(f) + "%";
            } catch (Exception e) {
            }
        }
        return result;
    }


}
