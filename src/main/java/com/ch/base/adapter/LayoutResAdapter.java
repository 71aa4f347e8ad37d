/*
 * Implements createView by inflating one layout resource without attaching it to the parent.
 * getLayoutId runs inside the superclass-chain constructor, before subclass fields are
 * initialized, so it must not depend on them.
 */
package com.ch.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutResAdapter<D, H> extends BaseListAdapter<D, H> {
    private final int layoutId;

    public LayoutResAdapter(Context context) {
        super(context);

        this.layoutId = this.getLayoutId();
    }

    protected abstract int getLayoutId();

    @Override
    public final View createView(Context context, int position,
                                 ViewGroup parent) {
        return LayoutInflater.from(context).inflate(this.layoutId, parent,
                false);
    }
}
