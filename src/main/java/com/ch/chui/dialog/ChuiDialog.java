package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog-style builder over {@link CustomDialog}: the negative button sits left, the
 * positive one right.
 */
public class ChuiDialog {

    public static class Builder {
        private final CustomDialog dialog;

        public Builder(Context context) {
            dialog = new CustomDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }

        public Dialog create() {
            return dialog.create();
        }
    }
}
