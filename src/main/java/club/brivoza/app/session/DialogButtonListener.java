/*
 * Click listener tied to one Dialog: each click is reported to VdsAgent first, then handed with
 * that dialog and the clicked view to SessionDialogHandler.onButtonClick.
 */
package club.brivoza.app.session;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogButtonListener implements View.OnClickListener {

    private final Dialog dialog;

    DialogButtonListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        SessionDialogHandler.onButtonClick(dialog, view);
    }

}
