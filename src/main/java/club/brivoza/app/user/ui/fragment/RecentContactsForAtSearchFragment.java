/*
 * Recent-contact list of one-to-one chats for choosing a user. It reuses
 * RecentContactsUserFragment's list and tap wiring, swaps in a RecentContactP2PAdapter with an
 * empty load-more listener, and hides the search button. getAdapterItemCount lets the host read
 * how many rows are shown.
 */
package club.brivoza.app.user.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.recent.adapter.RecentContactP2PAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class RecentContactsForAtSearchFragment extends RecentContactsUserFragment {

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        // Overrides the parent's null with P2P.
        return SessionTypeEnum.P2P;
    }

    @Override
    protected void initAdapter() {
        // the list and its row taps as the parent sets them up, showing this adapter instead
        super.initAdapter();
        // Created after super.initAdapter(), so this adapter replaces the one just attached. The
        // callback has to be set again on the new instance.
        adapter = new RecentContactP2PAdapter(recyclerView, items);
        adapter.setCallback(callback);
        recyclerView.setAdapter(adapter);
        //去掉加载更多监听
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        });
    }

    public int getAdapterItemCount() {
        // Returns 0 before initAdapter has created the adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must find nim_search_btn in the inflated layout, or setVisibility throws.
        View searchBtn = findView(R.id.nim_search_btn);
        searchBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(searchBtn, View.GONE);
    }
}
