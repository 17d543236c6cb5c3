package com.baidu.cloud.gallery.data;

import java.io.Serializable;

/**
 * Declares no serialVersionUID; changing the fields changes the computed one.
 */
public class LotteryInfo implements Serializable {

    /**
     *获取抽奖信息
     */

    public int id;//对应中奖id
    public String name; //名称
    public int type; //类型
    public int info;//领取类型
    public String coupon_sign;//电子领取的代金券标识
    public String recordSign;//领取奖励记录标识
    public int checkType;//领取状态

}
