/*
 * Fills a Renren robot's own context with credentials and fixed request parameters; its default
 * context is a public static shared by all instances.
 */
package com.iw.cloud.conn.robots;

public class RenrenRobot extends Robot {
	public static ExecutionContext defaultContext = new ExecutionContext();

	@Override
	public ExecutionContext getDefaultContext() {
		return defaultContext;
	}
	
	public RenrenRobot(String email, String password) {
		context.put("email", email);
		context.put("password", password);
		context.put("api_key", "YOUR_RENREN_API_KEY");
		context.put("call_id", Long.toString(System.currentTimeMillis())); 
		context.put("v", "1.0");
		context.put("format", "json");
	}

}
