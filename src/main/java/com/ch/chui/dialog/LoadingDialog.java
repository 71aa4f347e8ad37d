package com.ch.chui.dialog;

import android.content.Context;

import com.ch.chui.R;

/**
 * {@link CustomProgressDialog} under the name some callers use.
 */
public class LoadingDialog extends CustomProgressDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomUIStyle_SimpleProgressDialog);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
