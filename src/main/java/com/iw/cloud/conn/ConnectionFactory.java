/*
 * Maps a case-insensitive service code ("kx", "rr" or "sn") to a new connection built from id and
 * secret; any other code, including null, yields null.
 */
package com.iw.cloud.conn;

public final class ConnectionFactory {

	private ConnectionFactory() {}
	
	public static IConnection build(String sendto, String id, String secret) {
		IConnection conn = null;
		
		if ("kx".equalsIgnoreCase(sendto))
			conn = new KaixinConn(id, secret);
		else if ("rr".equalsIgnoreCase(sendto))
			conn = new RenrenConn(id, secret);
		else if ("sn".equalsIgnoreCase(sendto))
			conn = new SinaConn(id, secret);
		
		return conn;
	}
	
}
