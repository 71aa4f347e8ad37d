/*
 * Navigation hooks for smiley editing, remark names and user profiles; each does nothing here.
 */
package com.netease.nim.uikit.app;

import android.content.Context;

public class NimFlow {
    public void enterSmileyEdit() {

    }

    public void enterEditRemarksName(Context context, String account) {

    }

    public void enterUserProfile(Context context,String account){

    }

}
