/*
 * Supplies the rows of the selection popup's list: each row inflates one fixed layout, the holder
 * keeps that row's TextView, and binding writes into it whatever text the subclass's getItemText
 * returns for the row's data item.
 */
package com.ch.chui.ui.popselect;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ch.base.adapter.LayoutResAdapter;
import com.ch.chui.R;

/**
 * 选择弹窗的列表适配器
 * **/
public abstract class SelectItemAdapter<D> extends LayoutResAdapter {

    public SelectItemAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.popup_select_window_listitem__sdk;
    }

    protected abstract CharSequence getItemText(D d);

    @SuppressWarnings("unchecked")
    @Override
    protected final void bindHolder(Object vh, Object dataItem, int pos, View view) {
        ((ViewHolder) vh).text.setText(getItemText((D) dataItem));
    }

    /**
     * The row's root view is cast straight to TextView, so the row layout must have a TextView as
     * its root.
     */
    @Override
    protected final Object createHolder(int pos, View view) {
        ViewHolder vh = new ViewHolder();
        vh.text = (TextView) view;
        return vh;
    }

    public final static class ViewHolder {
        public TextView text;
    }
}
