/*
 * Recent-contact adapter variant that renders its entries with RecentP2PViewHolder and uses
 * NIMLoadMoreView as its load-more view.
 */
package com.netease.nim.uikit.business.recent.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.app.NIMLoadMoreView;
import com.netease.nim.uikit.business.recent.holder.RecentP2PViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactP2PAdapter extends RecentContactAdapter {


    public RecentContactP2PAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        super(recyclerView, data);
        setLoadMoreView(new NIMLoadMoreView());
    }


    @Override
    protected void initItemTypes() {
        // Types 1 and 2 share one layout and one holder, so both render identically here.
        addItemType(1, R.layout.nim_recent_contact_list_item, RecentP2PViewHolder.class);
        addItemType(2, R.layout.nim_recent_contact_list_item, RecentP2PViewHolder.class);
    }


}
