package cn.garrilix.motu.share;

/**
 * Implementations are created by reflection from a class name and need a public no-argument
 * constructor.
 */
public interface ShareLoginConstant {
	// Callback URL that will be called when service requests authorization
	public static final String CALL_BACK_URL = "cloudgallery://auth";

	// 登录进度文本
	public int getProgressStringId();

	public boolean isOAuth10a();

	public String getConsumerKey();

	public String getConsumerSecret();

	public String getRequestUrl();

	public String getAccessUrl();

	public String getAuthorizeUrl();

}
