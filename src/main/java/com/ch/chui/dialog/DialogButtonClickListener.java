package com.ch.chui.dialog;

import android.content.DialogInterface;

/**
 * A button listener that may keep the dialog open: CustomDialog dismisses only when shouldDismiss
 * returns true.
 */
public interface DialogButtonClickListener extends DialogInterface.OnClickListener {

    default boolean shouldDismiss(DialogInterface dialog) {
        return true;
    }
}
