/*
 * Holds the endpoint and product id that LogHttpRequest sends with every event.
 */
package com.baidu.cloud.gallery.logsystem;

public class UrlLocation {
	public static final String BASE_URL = "http://stats.example/v.gif";
	public static final String PID = "321";
	
}
