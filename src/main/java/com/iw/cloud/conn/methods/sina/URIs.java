/*
 * Holds the Sina API host and the endpoint paths. Callers build each URL by joining host and path,
 * so every path starts with a slash and the host has no trailing one.
 */
package com.iw.cloud.conn.methods.sina;

/**
 * Stores strings for all of the URIs used in the Sina Weibo API.
 */
public final class URIs {
    /**
     * The private constructor means the class is never instantiated and serves only as a holder
     * for constants.
     */
    private URIs() {}
    
    public static final String host = "https://api.t.sina.com.cn";
    
    public static final String verify_credentials = "/account/verify_credentials.json";
    public static final String postcomment = "/statuses/comment.json";
    public static final String getcomments = "/statuses/comments.json";
    public static final String uploadstatus = "/statuses/upload.json";
    public static final String updatestatus = "/statuses/update.json";
    public static final String userinfo = "/users/show.json";
    public static final String getfriends = "/statuses/friends.json";
    public static final String getcounts = "/statuses/counts.json";
    public static final String gettimeline = "/statuses/friends_timeline.json";    
}
