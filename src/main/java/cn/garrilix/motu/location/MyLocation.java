/*
 * Serializable holder for coordinates, accuracy and an optional address. toString gives "lat,lon "
 * followed by the address text when there is one.
 */
package cn.garrilix.motu.location;

import java.io.Serializable;

public class MyLocation implements Serializable {
	private static final long serialVersionUID = 8462729231748300416L;
	public double latitude;
	public double longitude;
	public double accuracy;
	public MyAddress address;

	public String toString() {
		String result = "";
		result += latitude + "," + longitude + " ";
		if (address != null) {
			result += address.toString();
		}
		return result;
	}
}
