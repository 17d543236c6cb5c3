/*
 * Supplies the open.t.qq.com login settings through ShareLoginConstant: the consumer key and
 * secret, the progress text resource and the OAuth 1.0a flag. The request, access and user-info
 * URLs exist only as public constants, because every URL getter of the interface returns null.
 */
package cn.garrilix.motu.share.qweibo;

import cn.garrilix.motu.share.ShareLoginConstant;

import com.baidu.cloud.gallery.R;

public class Constant implements ShareLoginConstant {
    public static final String OAUTH_CONSUMER_KEY = "YOUR_QWEIBO_CONSUMER_KEY";
    public static final String OAUTH_CONSUMER_SECRET = "YOUR_QWEIBO_CONSUMER_SECRET";
    public static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";
    public static final String ACCESS_TOKEN_URL = "http://open.t.qq.com/cgi-bin/access_token";
    public static final String USER_INFO_URL = "http://open.t.qq.com/api/user/info";

    /**
     * String resource shown while connecting; getProgressStringId returns it.
     */
    public static final int CONNECT_STR_ID = R.string.qweibo_connect;

    @Override
    public int getProgressStringId() {
        return CONNECT_STR_ID;
    }

    @Override
    public boolean isOAuth10a() {
        // Reports that the 1.0a variant of the OAuth flow is not used.
        return false;
    }

    @Override
    public String getConsumerKey() {
        return OAUTH_CONSUMER_KEY;
    }

    @Override
    public String getConsumerSecret() {
        return OAUTH_CONSUMER_SECRET;
    }

    @Override
    public String getRequestUrl() {
        // Callers that need an endpoint must read the constants directly, since this getter and
        // the two below give null.
        return null;
    }

    @Override
    public String getAccessUrl() {
        return null;
    }

    @Override
    public String getAuthorizeUrl() {
        return null;
    }
}
