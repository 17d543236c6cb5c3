/*
 * Holds one mutable static setting, method_exec_interval, defaulting to 100; never instantiated.
 */
package com.iw.cloud.conn;

public final class Config {

	public static long method_exec_interval = 100;
	
	private Config() {}
	
}
