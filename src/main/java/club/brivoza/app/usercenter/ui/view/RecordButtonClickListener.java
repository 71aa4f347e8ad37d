/*
 * Forwards clicks on the record button to its onViewClick, after reporting each click to the
 * VdsAgent analytics hook.
 */
package club.brivoza.app.usercenter.ui.view;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class RecordButtonClickListener implements View.OnClickListener {
    private final RecordButton button;

    RecordButtonClickListener(RecordButton button) {
        this.button = button;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        button.onViewClick(v);
    }
}
