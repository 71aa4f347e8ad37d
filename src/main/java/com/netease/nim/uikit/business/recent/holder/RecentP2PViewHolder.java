/*
 * Recent-contact row whose unread indicator is never shown.
 */
package com.netease.nim.uikit.business.recent.holder;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentP2PViewHolder extends CommonRecentViewHolder {


    RecentP2PViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }


    @Override
    protected void updateNewIndicator(RecentContact recent) {
        // Hidden whatever the contact's unread count is; the VdsAgent call reports the same
        // visibility change to the GrowingIO agent.
        tvUnread.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvUnread, View.GONE);
    }


}
