package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.io.Serializable;

/** A button of the chat's "more" panel: an icon, a title, and what a tap does in the open chat. */
public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient Container container;
    private transient int index;
    /** Whether a tap does anything (an action may be shown but switched off). */
    protected boolean enable = true;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public abstract void onClick();

    public boolean onLongClick() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    /** A request code of this action (its place in the panel), for the results it asks screens for. */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public boolean ownsRequestCode(int requestCode) {
        return (requestCode >> 8) == index + 1;
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }
}
