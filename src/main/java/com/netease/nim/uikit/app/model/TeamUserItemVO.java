/*
 * Team member view item that adds an item type and a checked flag to SGTeamUserItem. Its helpers
 * choose the displayed name, icon, placeholder and alias toast.
 */
package com.netease.nim.uikit.app.model;

import android.text.TextUtils;

import com.ch.base.BaseConfig;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;

public class TeamUserItemVO extends SGTeamUserItem {
    public int _itemType;
    public boolean _itemChecked;

    /**
     * Constant values for _itemType.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DEL = 2;

    public TeamUserItemVO(int _itemType) {
        this._itemType = _itemType;
    }


    /**
     * Order: trimmed alias; then, if id is set, the provider's message name unless it is empty or
     * equals id; then teamNick untrimmed; then trimmed nickName, or empty when nickName is null.
     * Example: no alias, the provider returns the id itself, and teamNick "Lee" gives "Lee".
     */
    public String getShowName() {
        String showName = "";
        if (!TextUtils.isEmpty(alias)) {
            showName = alias.trim();
        } else {
            if (id != null) {
                showName = NimUIKit.getSugarAppProvider().getMessageShowName(id);
                if (!TextUtils.isEmpty(showName) && !id.equals(showName)) {
                    return showName;
                }

                if (!TextUtils.isEmpty(teamNick)) {
                    showName = teamNick;
                    return showName;
                }
            }
            if (nickName == null) {
                showName = "";
            } else {
                showName = nickName.trim();//防止对方没有名字
            }
        }
        return showName;
    }

    /**
     * Ignores alias and the provider, returning teamNick, then nickName, then empty.
     */
    public String getTeamShowName() {
        String showName = "";
        if (!TextUtils.isEmpty(teamNick)) {
            showName = teamNick;
        } else if (!TextUtils.isEmpty(nickName)) {
            showName = nickName;
        }
        return showName;
    }

    public String getShowIcon() {
        String showIcon = "";
        if (!TextUtils.isEmpty(aliasIcon)) {
            showIcon = aliasIcon;
        } else {
            showIcon = icon;
        }
        return showIcon;
    }

    /**
     * Gender is a string here; any value other than "female", ignoring case, gets the male
     * placeholder.
     */
    public int getDefaultRes() {
        return gender != null && "female".equalsIgnoreCase(gender) ? R.mipmap.img_hiddenavatarfemale : R.mipmap.img_hiddenavatarmale;
    }

    @Override
    public boolean isAlias() {
        return !TextUtils.isEmpty(alias);
    }

    /**
     * Picks between the same two texts the alias spans in SGNotifierMsgAttr show, based on a
     * case-insensitive match of id with BaseConfig.uid.
     */
    public String aliasToast() {
        return (BaseConfig.uid.equalsIgnoreCase(id)) ? "这是你的马甲" : "这是一个马甲";
    }
}
