/*
 * Describes one user listed on a red packet, preferring alias fields over the original name and
 * avatar when the alias is set.
 */
package com.obvatra.nim.app.model.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class RedPacketUser implements Serializable {
    public String userId;     //用户编号
    public String nickName;	//用户昵称
    public String alias;    //用户备注
    public String icon;     //用户头像
    public String aliasIcon;	//备注头像
    public String gender;	//性别
    public String recvMoney;	//领取金额
    public String recvTime;	//领取时间
    public String phone;  //手机号

    public String getShowName(){
        // Whichever name is chosen is trimmed; if alias is empty, nickName is used and must be
        // non-null.
        return !TextUtils.isEmpty(alias)? alias.trim():nickName.trim();
    }
    public String getShowIcon(){
        return !TextUtils.isEmpty(aliasIcon)? aliasIcon:icon;
    }
    public boolean isAlias(){
        return !TextUtils.isEmpty(alias);
    }
}
