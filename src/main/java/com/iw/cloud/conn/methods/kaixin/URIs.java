/*
 * Holds the service host and the endpoint paths. Method classes build their full URL as host plus
 * a path; VerifiedMethod adds host itself, so its subclasses pass only the path. FeedType groups
 * numeric feed type codes.
 */
package com.iw.cloud.conn.methods.kaixin;

public final class URIs {
	public static final String host = "https://ksa2.kaixin002.com";
	public static final String login = "/login/login.php";
	public static final String friendlist = "/friend/friendlist.php";
	public static final String getcomments = "/comment/app.php";
	public static final String postcomment = "/comment/post.php";
	public static final String postrecord = "/record/post.php";
	public static final String friendnews = "/home/get_news2.php";
	public static final String uploadphoto = "/photo/post_pc.php";
	public static final String friendinfo = "/friend/getuserinfos.php";
	public static final String profile = "/home/index.php";
	
	/**
	 * Private constructor: the class holds constants only and is never instantiated.
	 */
	private URIs() {}
	
	public static final class FeedType {
		public static final short PHOTO = 1;
		public static final short DIARY = 2;
		public static final short STATUS = 3;
		public static final short RECORD = 1018;
		
		private FeedType() {}
	}
}
