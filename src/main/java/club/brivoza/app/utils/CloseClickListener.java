/*
 * Forwards a click on the close control to ConfirmDialog.onCloseClick along with the listener
 * captured at construction. That method runs the listener when it is not null and then dismisses
 * in either case.
 */
package club.brivoza.app.utils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CloseClickListener implements View.OnClickListener {

    private final ConfirmDialog dialog;
    /**
     * Null when the close control was set up through setCloseButton.
     */
    private final View.OnClickListener listener;

    CloseClickListener(ConfirmDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.onCloseClick(listener, v);
    }
}
