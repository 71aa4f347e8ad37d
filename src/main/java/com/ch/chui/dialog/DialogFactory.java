package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ch.chui.R;

import io.reactivex.functions.Consumer;

/**
 * {@link CustomDialog} under the name most callers use, with a plain dialog around a given view.
 */
public class DialogFactory extends CustomDialog {

    public DialogFactory(Context context) {
        super(context);
    }

    public DialogFactory setCustomLayout(int layout) {
        setContentLayout(layout);
        return this;
    }

    /**
     * A dialog of the simple custom style whose whole content is the given view; not shown yet.
     */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.CustomUIStyle_SimpleCustomDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence middleButton, CharSequence rightButton,
                                           Consumer<? super EnumConfirmDialogButton> callback) {
        return DialogUtils.showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }
}
