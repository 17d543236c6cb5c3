package com.iw.cloud.conn.methods.renren;

public final class URIs {
    public static final String uri = "http://api.renren.com/restserver.do";
    public static final String login = "https://login.api.renren.com/CL.do";
    public static final String secret_key = "YOUR_SECRET_KEY";//secret key
    
    // API
    public static final Object getfriends = "friends.get";
    public static final Object getfriendsinfo = "users.getInfo";
    public static final Object updatestatus = "status.set";
    public static final Object share = "share.publish";
    public static final Object uploadphoto = "photos.upload";
    public static final Object getfeeds = "feed.get";//get feed list 
    public static final Object statuscomments = "status.getComment";//get comments for a status
    public static final Object blogcomments = "blog.getComments";//get comments for a blog
    public static final Object photocomments = "photos.getComments";//get comments for a photo
    public static final Object commentStatus = "status.addComment";//post comment to status
    public static final Object commentBlog = "blog.addComment";//post comment to blog
    public static final Object commentPhoto = "photos.addComment";//post comment to photo
    public static final Object getstatus = "status.gets";
    
    private URIs() { }
}
