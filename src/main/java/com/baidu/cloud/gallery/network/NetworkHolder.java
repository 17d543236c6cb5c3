package com.baidu.cloud.gallery.network;

/**
 * The signed-in user's session, shared by the whole app. HttpRequestWithToken sends bduss with
 * every request.
 */
public class NetworkHolder {

    public static boolean token_valid;
    public static boolean isUsername = true;

    public static String bduss;
    public static String user_sid;
    public static String username;
    public static String password;
    public static String token;
    public static String bdstoken;
    public static String crypedUid;
    public static String mobileAlbumId;
    public static String receiveAlbumId;
    public static String share_uri;
}
