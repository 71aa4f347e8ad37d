/*
 * Routes a tap on a club row or a private-chat user row back to SearchAdapter.onClubClick, with
 * everything that call needs captured when the row was bound.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import club.brivoza.app.user.model.entity.SNewClubVO;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ItemClickListener implements View.OnClickListener {
    private final SearchAdapter adapter;
    /**
     * Holds the row's recordType rather than its list index; onClubClick opens a private chat when
     * it is 4.
     */
    private final int position;
    private final SNewClubVO item;
    private final BaseViewHolder holder;

    ItemClickListener(SearchAdapter adapter, int position, SNewClubVO item, BaseViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        adapter.onClubClick(position, item, holder, view);
    }
}
