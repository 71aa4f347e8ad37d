package com.ch.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * A list adapter whose rows inflate the layout the subclass provides, with typed holders.
 */
public abstract class AbsResLayoutAdapter<D, H> extends BaseListAdapter<D, H> {

    public AbsResLayoutAdapter(Context context) {
        super(context);
    }

    protected abstract int provideLayoutResId();

    protected abstract H newHolder(int position, View contentView);

    protected abstract void bindView(H holder, D item, int position, View contentView);

    public void setData(Collection<D> items) {
        replaceItems(items);
    }

    @Override
    protected final View createView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(provideLayoutResId(), parent, false);
    }

    @Override
    protected final H createHolder(int position, View view) {
        return newHolder(position, view);
    }

    @Override
    protected final void bindHolder(H holder, D data, int position, View view) {
        bindView(holder, data, position, view);
    }
}
