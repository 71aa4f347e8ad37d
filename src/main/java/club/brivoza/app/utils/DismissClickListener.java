/*
 * Click listener attached by setCancelText; on each click it calls VdsAgent.onClick, then
 * ConfirmDialog.dismissOnClick, which closes the dialog with no callback.
 */
package club.brivoza.app.utils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DismissClickListener implements View.OnClickListener {

    private final ConfirmDialog dialog;

    DismissClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.dismissOnClick(v);
    }
}
