/*
 * Recent-contact adapter variant that renders its entries with GreetRecentViewHolder.
 */
package com.netease.nim.uikit.business.recent.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.recent.holder.GreetRecentViewHolder;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactGreetAdapter extends RecentContactAdapter {


    public RecentContactGreetAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        super(recyclerView, data);
    }


    @Override
    protected void initItemTypes() {
        // Types 1 and 2 map to the same layout and holder, so the type value does not change how a
        // row looks in this adapter.
        addItemType(1, R.layout.nim_recent_contact_list_item, GreetRecentViewHolder.class);
        addItemType(2, R.layout.nim_recent_contact_list_item, GreetRecentViewHolder.class);
    }

}
