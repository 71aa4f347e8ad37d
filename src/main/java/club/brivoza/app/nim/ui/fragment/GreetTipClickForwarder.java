/*
 * Click listener that hands each click on its view to the fragment's greet-tip handler, passing
 * the same view along.
 */
package club.brivoza.app.nim.ui.fragment;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class GreetTipClickForwarder implements View.OnClickListener {
    private final P2PRecentContactsFragment fragment;

    GreetTipClickForwarder(final P2PRecentContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent is told about the click before the fragment handles it.
        VdsAgent.onClick(this, view);
        fragment.onGreetTipClick(view);
    }
}
