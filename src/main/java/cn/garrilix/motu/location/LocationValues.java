/*
 * Constants placed in every location request body, plus the endpoint that both the cell and Wi-Fi
 * lookups post to.
 */
package cn.garrilix.motu.location;

public class LocationValues {
	public static final String VERSION = "1.1.0";
	public static final String HOST = "maps.google.com";
	public static final String JSON_HOST = "http://www.google.com/loc/json";
}
