/*
 * Adapter for the popup select list that turns each data item into the text of one row. The two
 * overrides pass the base adapter's untyped holder and item on to the typed createViewHolder and
 * bindItem, which subclasses may override. Only getItemText must be written.
 */
package com.ch.chui.ui.popselect;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ch.base.adapter.LayoutResAdapter;
import com.ch.chui.R;

/**
 * Each row is a single TextView. The item layout's root must be a TextView, because
 * createViewHolder casts convertView to it.
 */
public abstract class PopSelectAdapter<D> extends LayoutResAdapter {

    public PopSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected Object createHolder(int pos, View convertView) {
        return createViewHolder(pos, convertView);
    }

    /**
     * The cast to D is unchecked, so an item of another type only fails where subclass code uses
     * it as D.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void bindHolder(Object holder, Object item, int pos, View convertView) {
        bindItem((ViewHolder) holder, (D) item, pos, convertView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_select_window_listitem__sdk;
    }

    protected ViewHolder createViewHolder(int pos, View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) convertView;
        return holder;
    }

    protected void bindItem(ViewHolder holder, D d, int pos, View convertView) {
        holder.textView.setText(getItemText(d, pos, convertView));
    }

    protected abstract CharSequence getItemText(D d, int pos, View convertView);

    public static class ViewHolder {
        public TextView textView;
    }
}
