/*
 * Supplies OAuthShare with Twitter's addresses: the OAuth endpoints, through the nested constant
 * handed to ShareLoginActivity, and the credentials, status and media-upload addresses that
 * OAuthShare's send and post call. Sign-in, token storage and posting are inherited; this class
 * says where to send and how to spot a duplicate.
 */
package cn.garrilix.motu.share;

import android.content.Context;

import com.baidu.cloud.gallery.R;

/**
 * Twitter through its 1.1 API: OAuth 1.0a sign-in and tweets with or without a picture.
 */
public class Twitter extends OAuthShare {
    private static final String API = "https://api.twitter.com";

    /**
     * The OAuth addresses ShareLoginActivity uses for Twitter.
     */
    public static class OAuthConstant implements ShareLoginConstant {
        @Override
        public int getProgressStringId() {
            return R.string.share_twitter;
        }

        @Override
        public boolean isOAuth10a() {
            return true;
        }

        @Override
        public String getConsumerKey() {
            return "YOUR_TWITTER_CONSUMER_KEY";
        }

        @Override
        public String getConsumerSecret() {
            return "YOUR_TWITTER_CONSUMER_SECRET";
        }

        @Override
        public String getRequestUrl() {
            return API + "/oauth/request_token";
        }

        @Override
        public String getAccessUrl() {
            return API + "/oauth/access_token";
        }

        @Override
        public String getAuthorizeUrl() {
            return API + "/oauth/authorize";
        }
    }

    public Twitter(Context context) {
        super(context, new OAuthConstant());
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.share_twitter);
    }

    @Override
    protected String getVerifyUrl() {
        // The JSON answer must carry screen_name, which onAuthFinish stores as the logged user; a
        // non-200 answer drops the token and reports AUTH_ERROR.
        return API + "/1.1/account/verify_credentials.json";
    }

    @Override
    protected String getUpdateUrl() {
        return API + "/1.1/statuses/update.json";
    }

    @Override
    protected String getUploadUrl() {
        return API + "/1.1/statuses/update_with_media.json";
    }

    @Override
    protected String getPictureName() {
        // Name of the picture part in the multipart body post builds, after the status and
        // location parts.
        return "media[]";
    }

    /**
     * Twitter answers a duplicate tweet with error code 187.
     */
    @Override
    protected boolean isSameContent(String body) {
        // Spaces are removed first, so both "code":187 and "code": 187 match; post checks this
        // only after 200 and 401, else OTHER_ERROR.
        return body.replace(" ", "").contains("\"code\":187");
    }
}
