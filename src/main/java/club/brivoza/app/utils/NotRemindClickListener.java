/*
 * Holds a dialog, a callback and a text fixed at construction, and on click passes them with the
 * clicked view to ConfirmDialog.onNotRemindClick. That method closes the dialog when the callback
 * is null or returns true.
 */
package club.brivoza.app.utils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class NotRemindClickListener implements View.OnClickListener {

    private final ConfirmDialog dialog;
    private final ConfirmDialog.DialogButtonListener callback;
    /**
     * The text as setNotRemind received it; it may be null or empty, since the listener is
     * attached even when the view is hidden.
     */
    private final String text;

    NotRemindClickListener(ConfirmDialog dialog, ConfirmDialog.DialogButtonListener callback, String text) {
        this.dialog = dialog;
        this.callback = callback;
        this.text = text;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.onNotRemindClick(callback, text, v);
    }
}
