/*
 * Click listener for the GalleryFragment's plain image view that lets the VdsAgent analytics hook
 * record the click, then passes the view to the fragment's onImageClick.
 */
package club.brivoza.app.common.ui.fragment;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class GalleryClickForwarder implements View.OnClickListener {
    private final GalleryFragment fragment;

    GalleryClickForwarder(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        fragment.onImageClick(view);
    }
}
