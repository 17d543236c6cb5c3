package com.baidu.cloud.gallery.upload;

import android.content.Context;
import android.os.Build;

import com.baidu.cloud.gallery.network.NetworkHolder;

import cn.garrilix.lib.multipart.FilePart;
import cn.garrilix.lib.multipart.Part;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * One photo of a group post: it goes to the post with its batch and position. The answer carries
 * only the picture id.
 */
public class GroupAlbumUploadUnit extends UploadUnit {

    private static final String UPLOAD_URL = "http://m.xiangce.baidu.com/mobileapp/upload-group-picture";

    public String post_id;
    public String batch_id;
    /** Position of the photo in the post. */
    public String oid;

    /**
     * @param albumId the group, sent as group_id when known; the server also finds it by the post
     */
    public GroupAlbumUploadUnit(String path, int permission, String albumId, String token,
                                Context context, String postId, String batchId, String oid) {
        super(path, Build.MODEL, permission, albumId, token, false, context, null);
        this.post_id = postId;
        this.batch_id = batchId;
        this.oid = oid;
    }

    /**
     * A group photo is not one of the user's own cloud pictures, so nothing is recorded locally.
     */
    @Override
    public void upload() {
        send();
        notifyCompleted(status);
    }

    @Override
    protected String getUploadUrl() {
        return UPLOAD_URL;
    }

    @Override
    protected void addParts(List<Part> parts) throws IOException {
        parts.add(new FilePart("picture", new File(mFilePath), "image/jpeg", "UTF-8"));
        addStringPart(parts, "group_id", mAlbumId);
        addStringPart(parts, "post_id", post_id);
        addStringPart(parts, "batch_id", batch_id);
        addStringPart(parts, "index", oid);
        addStringPart(parts, "source", mSource);
        addStringPart(parts, "bduss", NetworkHolder.bduss);
    }
}
