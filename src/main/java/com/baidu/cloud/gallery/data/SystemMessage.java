/*
 * Plain holder for a system message's type, content and numeric id.
 */
package com.baidu.cloud.gallery.data;

public class SystemMessage {

	public String type;
	public String content;
	public int id;

}
