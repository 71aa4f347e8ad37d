package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/** What the app adds to a kind of chat screen: the buttons of its "more" panel after the kit's own, and of its title bar. */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;

    /** The app's buttons on the chat's title bar, after the title. */
    public ArrayList<OptionsButton> buttons;

    /** A title-bar button: its word, and what a tap does in the chat of sessionId. */
    public abstract static class OptionsButton implements Serializable {
        public int textId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
