package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * {@link CustomDialog} with the short builder names some callers use.
 */
public class CustomDialogBuilder extends CustomDialog {

    public CustomDialogBuilder(Context context) {
        super(context);
    }

    public CustomDialogBuilder title(CharSequence title) {
        setTitle(title);
        return this;
    }

    public CustomDialogBuilder text(CharSequence message) {
        setMessage(message);
        return this;
    }

    public CustomDialogBuilder setLayoutRes(int layout) {
        setContentLayout(layout);
        return this;
    }

    public CustomDialogBuilder midBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        setMidButton(text, listener);
        return this;
    }

    public CustomDialogBuilder rightBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        setRightButton(text, listener);
        return this;
    }

    public Dialog build() {
        return create();
    }
}
