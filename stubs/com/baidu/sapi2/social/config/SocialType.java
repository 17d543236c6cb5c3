/*
 * Stand-in for the Baidu sign-in SDK (sapi2): the social networks the sign-in page offers.
 */
package com.baidu.sapi2.social.config;

public enum SocialType {
    UNKNOWN(0, ""),
    SINA_WEIBO(1, "新浪微博"),
    RENREN(2, "人人网"),
    QQ(3, "QQ");

    private final int mType;
    private final String mName;

    SocialType(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    /** An unknown number gives UNKNOWN. */
    public static SocialType getSocialType(int type) {
        for (SocialType t : values()) {
            if (t.mType == type) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
