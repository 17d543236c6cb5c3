/*
 * Holds one recommended item: either a website link (TYPE_WEBSITE) or an installed app
 * (TYPE_INSTALL). The item carries title, long and short descriptions, two bitmaps, an image URL,
 * package name, size, download link, order and hot, new and installed flags. Callers fill it
 * through setters and read it back through getters. Only getImage() adds logic, falling back to a
 * bundled default drawable when no image is set.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.cloud.gallery.R;

public class Recommand {
     //推荐的对象类型：网站是htttp连接；Install是本地安装过的APK。
    public static int TYPE_WEBSITE = 1;
    /**
     * Values for filetype; setFiletype() accepts any int and does not enforce them.
     */
    public static int TYPE_INSTALL = 2;

    private String title;
    private String description;
    private String description_short;
    private Bitmap image;
    private Bitmap image_small;
    /**
     * Kept separately from image; nothing in this class downloads or decodes it.
     */
    private String image_url;
    private String packageName;
    /**
     * Stored as a double with no unit fixed by this class.
     */
    private double fileSize;
    private String downLoadStr;//可以指名下载的网站，或者缺省为null。
    private int filetype;//文件类型，对于已经安装的应用，填写为TYPE_INSTALL，对于交叉推广网站，填写为TYPE_WEBSITE。
    /**
     * Stored for callers to order items; this class does no sorting.
     */
    private int orderID;
    /**
     * Both flags start false until a setter changes them.
     */
    private boolean isHot = false, isNew = false;
    /**
     * Set independently of filetype; setFiletype() does not update it.
     */
    private boolean isInstalled;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage(Context context) {
        if (image != null)
            return image;
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.recommand_default);
    }

    public void setDownLoadStr(String downLoadStr) {
        this.downLoadStr = downLoadStr;
    }

    public String getDownLoadStr() {
        return downLoadStr;
    }

    public void setDescription_short(String description_short) {
        this.description_short = description_short;
    }

    public String getDescription_short() {
        return description_short;
    }

    public void setImage_small(Bitmap image_small) {
        this.image_small = image_small;
    }

    /**
     * Unlike getImage(), this has no fallback and returns null when unset.
     */
    public Bitmap getImage_small() {
        return image_small;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
