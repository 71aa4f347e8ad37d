/*
 * CommonResult for a chat session that carries one GroupItemVO entry and one STeamItemVO entry.
 */
package com.netease.nim.uikit.app.model.result;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.STeamItemVO;

public class ChatSessionResult implements CommonResult {

    public GroupItemVO vestItem;//私聊穿搭会话

    public STeamItemVO teamItem;
}
