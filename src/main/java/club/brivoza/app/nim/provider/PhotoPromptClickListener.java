/*
 * Click listener that reports the click to VdsAgent and then hands the stored anchor and the
 * clicked view to NimSugarAppProvider.hideP2PTip.
 */
package club.brivoza.app.nim.provider;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PhotoPromptClickListener implements View.OnClickListener {
    private final View anchor;

    PhotoPromptClickListener(View anchor) {
        this.anchor = anchor;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        NimSugarAppProvider.hideP2PTip(anchor, v);
    }
}
