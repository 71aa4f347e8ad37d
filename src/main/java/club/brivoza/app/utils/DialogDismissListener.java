/*
 * Click listener that notifies VdsAgent of the click and then hands its dialog to
 * DialogUtils.dismissDialog, which cancels it; showWheelDialog uses it for its left button.
 */
package club.brivoza.app.utils;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        DialogUtils.dismissDialog(dialog, v);
    }
}
