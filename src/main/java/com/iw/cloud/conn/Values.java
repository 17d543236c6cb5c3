package com.iw.cloud.conn;

/**
 * Short string codes for account types; keep them distinct.
 */
public final class Values {
	
	private Values() { }
	
	/**
	 * string code names of the account types
	 */
	public static final String sn = "sn"; // sina
	public static final String rr = "rr";
	public static final String kx = "kx";
	
}
