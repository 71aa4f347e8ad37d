/*
 * Click listener for the moment-publish prompt. After the VdsAgent click hook, it delegates to
 * MomentPromptCallback.openMomentPublish with the anchor given at construction.
 */
package club.brivoza.app.nim.provider;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PublishMomentClickListener implements View.OnClickListener {
    private final View anchor;

    PublishMomentClickListener(View anchor) {
        this.anchor = anchor;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        MomentPromptCallback.openMomentPublish(anchor, v);
    }
}
