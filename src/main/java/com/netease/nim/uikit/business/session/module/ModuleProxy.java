package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** What the chat's panels ask of the screen that holds them. */
public interface ModuleProxy {
    boolean sendMessage(IMMessage msg);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    /** The kind of greeting this chat is in (0: none); set by the app for chats that begin with a greeting. */
    int getGreetType();
}
