package com.obvatra.nim.app;

import android.app.Activity;

import com.ch.base.net.ApiCallback;
import com.obvatra.nim.app.model.result.RedPacketResult;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The requests of the chat module. The app's controller (NimRequestApi) does the work; these
 * defaults do nothing and keep the given name.
 */
public class NimController {

    public void getRedpacketInfo(String id, ApiCallback<RedPacketResult> callback) {
    }

    public void doPayForRedPacket(Activity activity, String tid, SessionTypeEnum sessionType, int amount, String title) {
    }

    public void postRedpacketOpen(String id, ApiCallback<RedPacketResult> callback) {
    }

    public String getUserShowName(String uid, String defaultName) {
        return defaultName;
    }
}
