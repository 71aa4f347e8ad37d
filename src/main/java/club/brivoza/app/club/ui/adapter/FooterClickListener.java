/*
 * Forwards a tap on a search section's footer to the adapter's onMoreClick. The item goes along
 * because its recordType tells which section asked for more.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class FooterClickListener implements View.OnClickListener {
    private final SearchAdapter adapter;
    private final MultiItemEntity item;

    FooterClickListener(SearchAdapter adapter, MultiItemEntity item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to VdsAgent first, then hands off.
        VdsAgent.onClick(this, view);
        adapter.onMoreClick(item, view);
    }
}
