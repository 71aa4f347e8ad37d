/*
 * One-to-one recent-contact picker built on RecentContactsUserFragment. It swaps in a
 * RecentContactP2PAdapter with an empty load-more listener and hides the search button. Unlike the
 * at-search variant, it keeps the parent's null session type.
 */
package club.brivoza.app.user.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.recent.adapter.RecentContactP2PAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;

/**
 * 最近联系人列表Fragment
 * <p/>
 */

public class RecentContactsUserSelectFragment extends RecentContactsUserFragment {

    @Override
    protected void initAdapter() {
        // the list and its row taps as the parent sets them up, showing this adapter instead
        super.initAdapter();
        // Replaces the adapter that super.initAdapter() just attached, so the callback is set
        // again on this instance.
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // nim_search_btn must exist in the parent's layout, since findView's result is used
        // without a check.
        View searchBtn = findView(R.id.nim_search_btn);
        searchBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(searchBtn, View.GONE);
    }
}
