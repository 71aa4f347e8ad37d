/*
 * Forwards each click on its view to MomentPhotoActivity.toggleFire, passing the clicked view,
 * after reporting the click to VdsAgent.
 */
package club.brivoza.app.moment.ui.activity;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MomentPhotoClickListener implements View.OnClickListener {
    private final MomentPhotoActivity activity;

    MomentPhotoClickListener(MomentPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.toggleFire(v);
    }
}
