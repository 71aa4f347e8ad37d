/*
 * Serializable pair of conversation users with a session id and type; its lookups resolve a uid to
 * one side.
 */
package com.netease.nim.uikit.app.model;

import java.io.Serializable;

public class TeamExtInfo implements Serializable {
    public GroupUserVO owner;

    public GroupUserVO target;

    public String sessionId;

    private int sessionType;//指这次对话的类型

    public int getSessionType() {
        return sessionType;
    }

    /**
     * Returns null when either user is missing. Otherwise only owner's id is compared, so any uid
     * other than owner.id, even an unknown one, returns owner. uid must be non-null here.
     */
    public GroupUserVO getOtherUser(String uid) {
        if(owner != null && target != null) {
            if (uid.equals(owner.id)) {
                return target;
            }else{
                return owner;
            }
        }
        return null;
    }

    /**
     * Same rule reversed: owner.id yields owner, and any other uid yields target.
     */
    public GroupUserVO getThisUser(String uid) {
        if(owner != null && target != null) {
            if (uid.equals(owner.id)) {
                return owner;
            }else{
                return target;
            }
        }
        return null;
    }


    public boolean isMatchSession() {
        return sessionType == 2;
    }

}
