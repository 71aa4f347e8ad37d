package com.ch.chui.dialog;

import android.content.DialogInterface;

/**
 * A button listener that may keep the dialog open: CustomDialog dismisses only when autoDismiss
 * returns true.
 */
public interface DialogClickListener extends DialogInterface.OnClickListener {

    default boolean autoDismiss(DialogInterface dialog) {
        return true;
    }
}
