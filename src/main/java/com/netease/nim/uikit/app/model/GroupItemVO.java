/*
 * Serializable record of a two-person conversation: the local side, the other side, a session
 * type, a creation time and a session id. Its three lookups resolve a uid to one of the two
 * GroupUserVO entries and return null when they cannot.
 */
package com.netease.nim.uikit.app.model;

import java.io.Serializable;

public class GroupItemVO implements Serializable{

    public GroupUserVO myUserItem;

    public GroupUserVO targetUserItem;

    public boolean invalidShield;

    public int sessionType;//指这次对话的类型

    public long createTime;

    public String sessionId;

    /**
     * Needs uid and both users to be non-null, else returns null. Only myUserItem's id is
     * compared: with ids "a" (mine) and "b" (target), "a" yields b, while "b" or an unrelated "c"
     * yields a.
     */
    public GroupUserVO getOtherUser(String uid) {
        GroupUserVO userVO = null;
        if(uid != null && myUserItem != null && targetUserItem != null) {
            if (uid.equals(myUserItem.id)) {
                userVO = targetUserItem;
            }else {
                userVO = myUserItem;
            }
        }
        return userVO;
    }

    /**
     * Mirror of getOtherUser with the same null rule: "a" yields myUserItem, and any other uid
     * yields targetUserItem.
     */
    public GroupUserVO getThisUser(String uid){
        GroupUserVO userVO = null;
        if(myUserItem != null && targetUserItem != null && uid != null) {
            if (uid.equals(myUserItem.id)) {
                userVO = myUserItem;
            }else {
                userVO = targetUserItem;
            }
        }
        return userVO;
    }

    /**
     * Exact match against either side, checking myUserItem first. An id that matches neither side,
     * or a null uid, gives null. Either side may be null on its own here.
     */
    public GroupUserVO getUserById(String uid){
        GroupUserVO userVO = null;
        if(uid != null){
            if(myUserItem != null && uid.equals(myUserItem.id)){
                userVO = myUserItem;
            }else if(targetUserItem != null && uid.equals(targetUserItem.id)){
                userVO = targetUserItem;
            }
        }
        return userVO;

    }

}
