/*
 * Stand-in for the WeChat open SDK: a message to share, with its content object and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** The content of a message: an image, a text or a web page. */
    public interface IMediaObject {
        /** False when the content can't be sent. */
        boolean checkArgs();
    }

    /** WeChat refuses a thumbnail larger than this. */
    static final int MAX_THUMB_BYTES = 32 * 1024;

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (thumbData == null || thumbData.length <= MAX_THUMB_BYTES);
    }
}
