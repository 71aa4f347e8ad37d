package com.ch.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter whose rows all inflate one layout; subclasses make and fill the row holders.
 */
public abstract class LayoutAdapter extends BaseListAdapter<Object, Object> {

    public LayoutAdapter(Context context) {
        super(context);
    }

    /** The layout of every row. */
    protected abstract int getLayoutId();

    protected abstract Object createHolder(View view);

    protected abstract void bindItem(Object holder, Object dataItem);

    @Override
    protected final View createView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    @Override
    protected final Object createHolder(int position, View view) {
        return createHolder(view);
    }

    @Override
    protected final void bindHolder(Object holder, Object data, int position, View view) {
        bindItem(holder, data);
    }
}
