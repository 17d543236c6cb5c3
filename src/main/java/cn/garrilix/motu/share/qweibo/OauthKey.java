/*
 * Mutable holder for consumer and token credentials, a verifier and a callback URL; every field
 * starts null.
 */
package cn.garrilix.motu.share.qweibo;

public class OauthKey {
	public String customKey = null;
	public String customSecrect = null;
	public String tokenKey = null;
	public String tokenSecrect = null;
	public String verify = null;
	public String callbackUrl = null;
}
