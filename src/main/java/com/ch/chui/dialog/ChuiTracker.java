/*
 * Tracks a single static progress dialog for the app. show creates and shows a new one only when
 * none is currently showing. dismiss closes the tracked one and clears the field.
 */
package com.ch.chui.dialog;

import android.content.Context;

public final class ChuiTracker {
    private static CustomProgressDialog progressDialog;

    public static void show(Context context) {
        try {
            // A tracked dialog that is no longer showing is replaced rather than shown again.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = CustomProgressDialog.createDialog(context);
                progressDialog.show();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared even when nothing was tracked, so dismiss can be called any number of times.
            progressDialog = null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            progressDialog = null;
        }
    }
}
