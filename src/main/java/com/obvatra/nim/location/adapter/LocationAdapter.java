/*
 * Shows places as rows with a name, an optional description and a check mark. Each bind sets the
 * row's views from the place's fields and installs a click handler. A click moves the selection
 * flag onto that place, redraws the whole list, then reports the place and its bound position to
 * the listener given to setLocationAdapterListener.
 */
package com.obvatra.nim.location.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.R;
import com.obvatra.nim.location.model.MomentPois;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<MomentPois, BaseViewHolder> {

    public LocationAdapter(RecyclerView recyclerView, List<MomentPois> data) {
        super(recyclerView, R.layout.adapter_nim_loaction, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MomentPois item, final int position, boolean isScrolling) {

        TextView tv_loc_name = helper.getView(R.id.tv_loc_name);
        tv_loc_name.setText(item.name);
        // Hides the description row when it is empty, so name-only places take less space.
        // VdsAgent is told of each visibility change alongside the real call.
        if (TextUtils.isEmpty(item.desc)) {
            View desc_view = helper.getView(R.id.tv_loc_desc);
            desc_view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(desc_view, View.GONE);
        } else {
            View desc_view = helper.getView(R.id.tv_loc_desc);
            desc_view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(desc_view, View.VISIBLE);
            TextView tv_loc_desc = helper.getView(R.id.tv_loc_desc);
            tv_loc_desc.setText(item.desc);
        }
        // The check mark mirrors isSel, so rows rebound after notifyDataSetChanged show the new
        // selection.
        if (item.isSel) {
            View check_view = helper.getView(R.id.img_check);
            check_view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(check_view, View.VISIBLE);
        } else {
            View check_view = helper.getView(R.id.img_check);
            check_view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(check_view, View.GONE);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clearing runs only when the clicked place was unselected. Clicking a place that
                // is already selected leaves the other flags as they are.
                if (!item.isSel) {
                    for (MomentPois pois : mData) {
                        pois.isSel = false;
                    }
                }
                item.isSel = true;
                // Full refresh, because the previously selected row may be anywhere in the list.
                notifyDataSetChanged();
                if (locationAdapterListener != null) {
                    locationAdapterListener.onLocationItemClicked(item, position);
                }
            }
        });
    }

    private LocationAdapterListener locationAdapterListener;

    public void setLocationAdapterListener(LocationAdapterListener listener) {
        this.locationAdapterListener = listener;
    }

    /**
     * 列表项点击回调
     */
    public interface LocationAdapterListener {
        void onLocationItemClicked(MomentPois pois, int position);
    }
}
