/*
 * Click listener for an album cell's add button: it reports each click to VdsAgent first, then
 * hands it to the adapter's onAddClicked.
 */
package club.brivoza.app.usercenter.ui.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class AlbumAddClickListener implements View.OnClickListener {
    private final AlbumAdapter adapter;

    AlbumAddClickListener(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        adapter.onAddClicked(v);
    }
}
