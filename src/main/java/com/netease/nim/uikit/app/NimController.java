/*
 * Default controller for customer-service chat, favourite smileys and sending user info; every
 * method here does nothing, and NimCreator builds it as the fallback controller.
 */
package com.netease.nim.uikit.app;

import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimController {

    /*人机交互*/
    public void checkIsCustomService(String cid, NimCallback callback) {

    }

    public void sendCustomServiceMessage(String account, String message, NimCallback callback) {

    }

    public void performCustomService(String cid) {

    }

    /*添加进常用表情*/
    public void addToMySmiley(String url) {

    }

    /*发送我的信息*/
    public IMMessage sendMyInfoToCustomService(String cid) {
        // This default yields no message, so any caller must allow for null.
        return null;
    }

}
