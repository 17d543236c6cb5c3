/*
 * Stand-in for the Renren Connect Android SDK: the profiles answered for a users.getInfo call.
 */
package com.renren.api.connect.android.users;

import java.util.List;

public class UsersGetInfoResponseBean {
    private final List<UserInfo> mUsersInfo;

    public UsersGetInfoResponseBean(List<UserInfo> usersInfo) {
        mUsersInfo = usersInfo;
    }

    public List<UserInfo> getUsersInfo() {
        return mUsersInfo;
    }
}
