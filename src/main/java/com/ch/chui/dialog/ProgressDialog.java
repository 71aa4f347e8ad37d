package com.ch.chui.dialog;

import android.content.Context;

import com.ch.chui.R;

/**
 * {@link CustomProgressDialog} under the name some callers use.
 */
public class ProgressDialog extends CustomProgressDialog {

    public ProgressDialog(Context context) {
        super(context, R.style.CustomUIStyle_SimpleProgressDialog);
    }

    public static ProgressDialog create(Context context) {
        return new ProgressDialog(context);
    }
}
