package com.ch.chui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * {@link CustomDialog} under the name some callers use; setup() stacks the buttons for long labels,
 * and the add*Button names fill the left, middle and right slots.
 */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog setup() {
        setVerticalButtons();
        return this;
    }

    public CommonDialog addPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setLeftButton(text, listener);
        return this;
    }

    public CommonDialog addNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setMidButton(text, listener);
        return this;
    }

    public CommonDialog addNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setRightButton(text, listener);
        return this;
    }
}
