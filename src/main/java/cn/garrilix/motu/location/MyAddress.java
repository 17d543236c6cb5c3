/*
 * Serializable holder for address parts. toString joins country, region, city and street with
 * commas and prints "null" for unset fields. countryCode is left out of the text.
 */
package cn.garrilix.motu.location;

import java.io.Serializable;

public class MyAddress implements Serializable{
	private static final long serialVersionUID = 3495796149988632343L;
	public String country;
	public String countryCode;
	public String region;
	public String city;
	public String street;

	public String toString() {
		String result = "";
		result += country + ",";
		result += region + ",";
		result += city + ",";
		result += street;
		return result;
	}
}
