/*
 * Puts Sina credentials and the app key, stored under source, into the robot's own context; the
 * default context is an empty class-wide one.
 */
package com.iw.cloud.conn.robots;

public class SinaRobot extends Robot {
	private static final String key = "YOUR_SINA_APP_KEY";
	private static ExecutionContext defaultContext = new ExecutionContext();
	
	public SinaRobot(String email, String password) {
		context.put("email", email);
		context.put("password", password);
		context.put("source", key);
	}

	@Override
	public ExecutionContext getDefaultContext() {
		return defaultContext;
	}

}
