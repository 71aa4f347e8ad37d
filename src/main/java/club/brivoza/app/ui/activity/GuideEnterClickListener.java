/*
 * Tap listener for the guide's last image: it records the click with VdsAgent, then hands it to
 * GuideActivity.onEnterClicked, which leaves the guide.
 */
package club.brivoza.app.ui.activity;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class GuideEnterClickListener implements View.OnClickListener {
    private final GuideActivity activity;

    GuideEnterClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        activity.onEnterClicked(view);
    }
}
