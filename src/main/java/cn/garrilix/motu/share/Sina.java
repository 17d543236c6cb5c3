package cn.garrilix.motu.share;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.cloud.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sina Weibo through its v1 API: OAuth sign-in, statuses with or without a picture, and the
 * names of the accounts the user follows for "@" mentions.
 */
public class Sina extends OAuthShare {
    private static final String API = "http://api.t.sina.com.cn";

    /**
     * What was last typed into AccountActivity's user and password fields, to fill them again.
     */
    public static String oldUser = "";
    public static String oldPass = "";

    /**
     * The OAuth addresses ShareLoginActivity uses for Sina.
     */
    public static class OAuthConstant implements ShareLoginConstant {
        @Override
        public int getProgressStringId() {
            return R.string.share_sina;
        }

        @Override
        public boolean isOAuth10a() {
            return true;
        }

        @Override
        public String getConsumerKey() {
            return "YOUR_SINA_CONSUMER_KEY";
        }

        @Override
        public String getConsumerSecret() {
            return "YOUR_SINA_CONSUMER_SECRET";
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

    /** Followed accounts' screen names, read once per instance. */
    private List<String> mFriends;
    private AsyncTask<String, Void, ArrayList<String>> mFriendsTask;

    public Sina(Context context) {
        super(context, new OAuthConstant());
    }

    /**
     * Whether a complete Sina account is stored: a token and the account's name.
     */
    public boolean isShareUser() {
        return isLoggedIn() && getLoggedUser().length() > 0;
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.share_sina);
    }

    @Override
    protected String getVerifyUrl() {
        return API + "/account/verify_credentials.json";
    }

    @Override
    protected String getUpdateUrl() {
        return API + "/statuses/update.json";
    }

    @Override
    protected String getUploadUrl() {
        return API + "/statuses/upload.json";
    }

    @Override
    protected String getPictureName() {
        return "pic";
    }

    /**
     * Sina answers a repeated status with error 40025.
     */
    @Override
    protected boolean isSameContent(String body) {
        return body.contains("40025");
    }

    /**
     * Hands the followed accounts whose screen name contains text (ignoring case) to the
     * friends listener, as an ArrayList; an empty list when signed out or on failure. A newer
     * call replaces one still running.
     */
    @Override
    public void getFriends(String text) {
        if (mFriendsTask != null) {
            mFriendsTask.cancel(true);
        }
        mFriendsTask = new AsyncTask<String, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(String... params) {
                ArrayList<String> rst = new ArrayList<String>();
                try {
                    if (mFriends == null && isLoggedIn()) {
                        mFriends = readFriends();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFriends != null) {
                    String q = params[0].toLowerCase();
                    for (String name : mFriends) {
                        if (name.toLowerCase().contains(q)) {
                            rst.add(name);
                        }
                    }
                }
                return rst;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                if (mOnGetFriendsListener != null) {
                    mOnGetFriendsListener.onGetFriendsFinish(result);
                }
            }
        }.execute(text);
    }

    /**
     * Pages through statuses/friends.json, {"users":[{"screen_name":..}], "next_cursor":n},
     * until next_cursor is 0.
     */
    private List<String> readFriends() throws Exception {
        List<String> names = new ArrayList<String>();
        long cursor = -1;
        while (cursor != 0) {
            Answer answer = send(new HttpGet(API + "/statuses/friends.json?count=200&cursor=" + cursor));
            if (answer.code != HttpStatus.SC_OK) {
                throw new IllegalStateException("friends: HTTP " + answer.code);
            }
            JSONObject json = new JSONObject(answer.body);
            JSONArray users = json.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                names.add(users.getJSONObject(i).getString("screen_name"));
            }
            cursor = json.optLong("next_cursor", 0);
        }
        return names;
    }
}
