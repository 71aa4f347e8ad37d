/*
 * Notification that picks one text template per viewer: a per-uid override from mapper, a shared
 * design for uids listed in designedUsers, or defaultV. getMyNotiText and needSendTipMsg test the
 * same chain in the same order against BaseConfig.uid. So needSendTipMsg is true in the same cases
 * where getMyNotiText reaches a template.
 */
package com.netease.nim.uikit.app.model;

import android.text.SpannableStringBuilder;

import com.ch.base.BaseConfig;

import java.util.ArrayList;
import java.util.Map;

public class SGNotifierMsg extends BaseNotifierMsg {
    public Map<String, SGNotifierMsgAttr> mapper;//需要单独定制的UI模板语言
    public ArrayList<String> designedUsers;
    public SGNotifierMsgAttr design;//用户被定制，但是没有视图的UI模板语言
    public SGNotifierMsgAttr defaultV;//默认模板语言

    /**
     * Returns an empty string when no branch applies. A chosen template is rendered by getAttrSSB,
     * which rewrites that template's text.
     */
    public CharSequence getMyNotiText() {
        String myuid = BaseConfig.uid;
        SpannableStringBuilder attrMapper;
        if (mapper != null && mapper.containsKey(myuid)) {
            attrMapper = (mapper.get(myuid)).getAttrSSB();
        } else if (designedUsers != null && designedUsers.contains(myuid) && design != null) {
            attrMapper = design.getAttrSSB();
        } else if (defaultV != null) {
            attrMapper = defaultV.getAttrSSB();
        } else {
            return "";
        }
        return attrMapper;
    }


    public boolean needSendTipMsg() {
        String myuid = BaseConfig.uid;
        if (mapper != null && mapper.containsKey(myuid)) {
            return true;
        } else if (designedUsers != null && designedUsers.contains(myuid) && design != null) {
            return true;
        } else if (defaultV != null) {
            return true;
        }
        return false;
    }
}
