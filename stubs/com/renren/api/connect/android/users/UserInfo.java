/*
 * Stand-in for the Renren Connect Android SDK: a Renren user.
 */
package com.renren.api.connect.android.users;

public class UserInfo {
    private final long mUid;
    private final String mName;

    public UserInfo(long uid, String name) {
        mUid = uid;
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
