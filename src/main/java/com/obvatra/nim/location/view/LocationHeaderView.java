/*
 * Fills a location row from a NimLocation. The name line shows the AOI name, or the address string
 * when the AOI name is empty. The description line shows the full address, or is hidden when there
 * is none. setChecked shows or hides a check image. Children are found by id through a
 * BaseViewHolder built over this view, so the inflated layout must contain tv_loc_name,
 * tv_loc_desc and img_check.
 */
package com.obvatra.nim.location.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.location.model.NimLocation;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

public class LocationHeaderView extends RelativeLayout {

    /**
     * Wraps this view itself, so every getView lookup searches the children inflated in the
     * constructor.
     */
    BaseViewHolder helper;

    public LocationHeaderView(Context context) {
        this(context, null);
    }

    public LocationHeaderView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public LocationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly under this
        // RelativeLayout, and the holder on the next line needs them to be present already.
        LayoutInflater.from(context).inflate(R.layout.adapter_nim_loaction, this);
        helper = new BaseViewHolder(this);
    }

    public void setData(NimLocation item) {
        if(!TextUtils.isEmpty(item.getAoiName())) {
            ((TextView) helper.getView(R.id.tv_loc_name)).setText(item.getAoiName());
        }else {
            ((TextView) helper.getView(R.id.tv_loc_name)).setText(item.getAddrStr());
        }
        // An empty or null full address hides the description with GONE, so the row collapses to
        // the name line.
        if(!TextUtils.isEmpty(item.getFullAddr())) {
            ((TextView) helper.getView(R.id.tv_loc_desc)).setText(item.getFullAddr());
            View descView = helper.getView(R.id.tv_loc_desc);
            descView.setVisibility(View.VISIBLE);
            // Each visibility change is also passed to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(descView, View.VISIBLE);
        }else {
            View descView = helper.getView(R.id.tv_loc_desc);
            descView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(descView, View.GONE);
        }
    }

    public void setChecked(boolean isChecked) {
        // Only the check image's visibility changes; the text set by setData is left as it is.
        if (isChecked) {
            View checkView = helper.getView(R.id.img_check);
            checkView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(checkView, View.VISIBLE);
        } else {
            View checkView = helper.getView(R.id.img_check);
            checkView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(checkView, View.GONE);
        }
    }
}
