/*
 * Holds Kaixin login data in the per-robot context, with the password hashed, plus a class-wide
 * default context shared by every KaixinRobot.
 */
package com.iw.cloud.conn.robots;

import com.iw.cloud.conn.MD5;

public class KaixinRobot extends Robot {
	
	protected static ExecutionContext defaultContext = new ExecutionContext();
	
	static {
		defaultContext.put("privacy", "1");
	}
	
	public KaixinRobot(String email, String password) {
		context.put("email", email);
		context.put("password", MD5.hash(password + ""));
		context.put("login", "force");
		context.put("ctype", "cxfactory");
		context.put("from", "cxfactory");
	}

	@Override
	public ExecutionContext getDefaultContext() {
		return defaultContext;
	}

}
