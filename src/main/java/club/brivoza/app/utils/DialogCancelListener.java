/*
 * Click listener that notifies VdsAgent of the click and then cancels the dialog it was built
 * with, through DialogUtils.cancelDialog; showSchoolDatePicker uses it for its left button.
 */
package club.brivoza.app.utils;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogCancelListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        DialogUtils.cancelDialog(dialog, v);
    }
}
