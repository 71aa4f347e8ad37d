/*
 * Result fields for a call: session type and id, display type, id, and the other user's entry.
 */
package com.netease.nim.uikit.app.model;

import com.ch.base.net.result.CommonResult;

public class SNetcallInfoResult implements CommonResult {
    public int sessionType;
    public String sessionId;
    public int displayType;
    public String id;
    public GroupUserVO userItem;//			userItem#聊天对象
}
