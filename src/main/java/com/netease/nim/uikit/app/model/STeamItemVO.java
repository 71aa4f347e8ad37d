/*
 * Team summary whose two checks read the current member's alias and the composite icon fields.
 */
package com.netease.nim.uikit.app.model;

import android.text.TextUtils;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class STeamItemVO implements CommonResult {
    public String teamId;
    public String name;
    public String icon;
    public String iconsId;
    public ArrayList<String> icons;//	icon：合成群组图片的头像
    public boolean vestEnable;
    public String introduce;
    public long createTime;
    public int memberCount;
    public TeamUserItemVO myUserItem;
    public int state;


    /**
     * Returns false when myUserItem is null.
     */
    public boolean meHasVest() {
        return myUserItem != null && myUserItem.isAlias();
    }

    /**
     * An empty icons list still passes; only iconsId must be non-empty.
     */
    public boolean needTeamIcon() {
        return !TextUtils.isEmpty(iconsId) && icons != null;
    }
}
