/*
 * Row adapter for the selection popup. LayoutResAdapter inflates a fixed row layout, createHolder
 * wraps that row view in a holder, and bindHolder writes the label returned by getName. Subclasses
 * supply only the label for each item.
 */
package com.ch.chui.ui.popselect;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ch.base.adapter.LayoutResAdapter;
import com.ch.chui.R;

public abstract class DefPopupSelectWindowAdapter<D> extends LayoutResAdapter<D, DefPopupSelectWindowAdapter.PopupSelectWindowViewHolder>{

    public static class PopupSelectWindowViewHolder {
        public TextView mName_TV;
    }

    public DefPopupSelectWindowAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_select_window_listitem__sdk;
    }

    @Override
    protected PopupSelectWindowViewHolder createHolder(int position, View contentView) {
        PopupSelectWindowViewHolder holder = new PopupSelectWindowViewHolder();
        // The row view itself is cast to TextView, so the row layout's root must be a TextView or
        // this throws ClassCastException.
        holder.mName_TV = (TextView) contentView;
        return holder;
    }

    @Override
    protected void bindHolder(PopupSelectWindowViewHolder holder, D item, int position, View contentView) {
        CharSequence name = getName(item,position,contentView);
        holder.mName_TV.setText(name);
    }

    protected abstract CharSequence getName(D item, int position, View contentView);
}
