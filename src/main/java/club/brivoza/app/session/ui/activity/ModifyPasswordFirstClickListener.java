/*
 * Forwards every click on the view it is attached to to ModifyPasswordActivity.onNextClick, after
 * first reporting that click to the GrowingIO VdsAgent analytics hook.
 */
package club.brivoza.app.session.ui.activity;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ModifyPasswordFirstClickListener implements View.OnClickListener {
    private final ModifyPasswordActivity activity;

    ModifyPasswordFirstClickListener(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onNextClick(v);
    }
}
