/*
 * Serializable record of one group album member, with id, identity code, name and portrait URL all
 * set by the constructor and readable as public fields.
 */
package com.baidu.cloud.gallery.data;

import java.io.Serializable;

public class GroupAlbumMemberInfo implements Serializable {

    /**
     * 用户id
     */
    public String user_id;

    /**
     *  用户身份
     */
    public int identity;

    /**
     * 用户名称
     */
    public String user_name;

    /**
     * 用户的头像url
     */
    public String portrait_url;


    public GroupAlbumMemberInfo(String user_id, int identity, String user_name, String portrait_url){
        this.user_id = user_id;
        this.identity = identity;
        this.user_name = user_name;
        this.portrait_url = portrait_url;
    }
}
