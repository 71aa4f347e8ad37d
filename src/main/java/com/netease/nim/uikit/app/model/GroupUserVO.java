/*
 * Serializable user entry whose helpers choose what the UI shows. Name and icon prefer the alias
 * fields, and a gender-based placeholder image is available when needed.
 */
package com.netease.nim.uikit.app.model;

import android.text.TextUtils;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

import java.io.Serializable;

public class GroupUserVO implements Serializable{
    public String icon;
    public String nickName;
    public String id;
    public String alias;
    public String aliasIcon;
    public EnumUserGender gender;


    /**
     * Priority is a non-empty alias (trimmed), then UserInfoHelper's display name whenever id is
     * set, and nickName only when id is null.
     */
    public String getShowName() {
        String showName = "";
        if(!TextUtils.isEmpty(alias)){
            showName = alias.trim();
        }else if(id != null){
            showName = UserInfoHelper.getUserDisplayName(id);
        }else{
            showName = nickName.trim();
        }

        return showName;
    }

    /**
     * Falls back to icon whenever aliasIcon is null or empty, so the result can be null.
     */
    public String getShowIcon() {
        String showIcon = "";
        if(!TextUtils.isEmpty(aliasIcon)){
            showIcon = aliasIcon;
        }else{
            showIcon = icon;
        }
        return showIcon;
    }

    /**
     * A null gender and not_female_male both get the male placeholder.
     */
    public int getDefaultRes() {
        return gender != null && gender == EnumUserGender.female ? R.mipmap.img_hiddenavatarfemale : R.mipmap.img_hiddenavatarmale;
    }

    public boolean isAlias() {
        return !TextUtils.isEmpty(alias);
    }
}
