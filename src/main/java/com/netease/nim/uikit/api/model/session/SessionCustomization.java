package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/** What the app adds to a kind of chat screen: the buttons of its "more" panel after the kit's own. */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
}
