/*
 * Click listener tied to one Dialog: each click is reported to VdsAgent, then passed with that
 * dialog and view to SessionDialogHandler.onConfirmClick.
 */
package club.brivoza.app.session;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogConfirmListener implements View.OnClickListener {

    /**
     * Set once in the constructor, so every click hands the handler this same dialog.
     */
    private final Dialog dialog;

    DialogConfirmListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        SessionDialogHandler.onConfirmClick(dialog, view);
    }

}
