/*
 * Forwards a tap on a search-result user row to SearchAdapter.onUserClick. That method logs
 * gender-specific events and opens the user's detail page using the holder's context.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import club.brivoza.app.user.model.entity.SSearchUserVO;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class SearchUserClickListener implements View.OnClickListener {
    private final SearchAdapter adapter;
    private final SSearchUserVO user;
    /**
     * Kept only to reach the row's context when the click arrives.
     */
    private final BaseViewHolder holder;

    SearchUserClickListener(SearchAdapter adapter, SSearchUserVO user, BaseViewHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.holder = holder;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        adapter.onUserClick(user, holder, view);
    }
}
