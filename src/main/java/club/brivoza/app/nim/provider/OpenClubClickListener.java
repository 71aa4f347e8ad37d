/*
 * Click listener for the photo-upload prompt. After the VdsAgent click hook, it delegates to
 * MomentPromptCallback.openClubPage with the anchor given at construction.
 */
package club.brivoza.app.nim.provider;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class OpenClubClickListener implements View.OnClickListener {
    private final View anchor;

    OpenClubClickListener(View anchor) {
        this.anchor = anchor;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        MomentPromptCallback.openClubPage(anchor, v);
    }
}
