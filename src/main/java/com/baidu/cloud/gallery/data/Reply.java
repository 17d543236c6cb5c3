/*
 * Serializable record of one reply on a picture, with its author, text and an allow_delete flag.
 */
package com.baidu.cloud.gallery.data;

import java.io.Serializable;

public class Reply implements Serializable {
	public String content;
	public String create_time;
	public String user_name;
	public String user_id;
	public String post_id;
	public String user_portrait;
	public String reply_id;
	public String picture_id;
	public String app_id;
	public int allow_delete;
}
