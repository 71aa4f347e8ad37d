package com.ch.chui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.ch.chui.R;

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
        ensureButtons();
        setButton(R.id.custom_dialog_btns_mid_layout, R.id.custom_dialog_btns_mid_bt, DialogInterface.BUTTON_NEUTRAL, text, listener);
        return this;
    }

    public CommonDialog addNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        setButton(R.id.custom_dialog_btns_right_layout, R.id.custom_dialog_btns_right_bt, DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
