/*
 * Gives list adapters an item store and a view-recycling getView built from three subclass hooks.
 * createView makes new rows, createHolder builds the holder stored as the view tag, and bindHolder
 * fills a row for both new and recycled views. replaceItems swaps the contents, reports the range
 * to an ItemChangeListener if one is set, and then notifies the view. Every public read first
 * checks a finalized flag and throws IllegalStateException if it is true.
 */
package com.ch.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ch.base.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<D, H> extends BaseAdapter {
    private Context context;
    private ArrayList<D> items;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * posted callbacks run on that thread.
     */
    private Handler handler = new Handler();
    private ItemChangeListener listener;
    private boolean finalized = false;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<D>();
    }

    private final void checkNotFinalized() {
        if (finalized) {
            throw new IllegalStateException("the adapter has been finalized!");
        }
    }

    @Override
    public int getCount() {
        checkNotFinalized();

        return this.items.size();
    }

    @Override
    public D getItem(int index) {
        checkNotFinalized();

        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        checkNotFinalized();

        // The position itself is the id, so ids change whenever items move or are replaced.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        checkNotFinalized();

        H holder = null;
        View view = null;
        if (convertView == null) {
            view = this.createView(this.context, index, parent);
            holder = this.createHolder(index, view);
            view.setTag(holder);
            this.bindHolder(holder, this.getItem(index), index, view);
        } else {
            view = convertView;
            // Assumes the recycled view came from this adapter, whose tag was set to an H when the
            // view was created.
            holder = (H) view.getTag();
            this.bindHolder(holder, this.getItem(index), index, view);
        }

        return view;
    }

    protected abstract View createView(Context context, int position,
                                       ViewGroup parent);

    protected abstract H createHolder(int position, View view);

    protected abstract void bindHolder(H holder, D data, int position, View view);

    /**
     * On the main thread the listener is called directly. From other threads the call is posted,
     * and the listener is checked again when the post runs because it may have been cleared
     * meanwhile.
     */
    protected final void notifyRangeChanged(final int start, final int count) {
        if (listener != null) {
            if (AppUtils.isMainThread()) {
                listener.onRangeChanged(start, count);
            } else {
                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (BaseListAdapter.this.listener != null) {
                            BaseListAdapter.this.listener.onRangeChanged(start,
                                    count);
                        }
                    }
                });
            }
        }
    }

    protected BaseListAdapter<D, H> refresh() {
        this.notifyDataSetChanged();
        return this;
    }

    public BaseListAdapter<D, H> replaceItems(Collection<D> items) {
        checkNotFinalized();

        int oldCount = this.getCount();
        this.items.clear();
        // A null collection just empties the list instead of throwing.
        if (items != null) {
            this.items.addAll(items);
        }
        int newCount = this.getCount();

        // The old count is passed as start and the new count as count; for example, replacing 3
        // items with 5 reports (3, 5).
        this.notifyRangeChanged(oldCount, newCount);

        // notifyDataSetChanged must follow the data swap so an attached list view redraws with the
        // new contents.
        return refresh();
    }

    /**
     * replaceItems under the names the list screens use.
     */
    public void setItems(Collection<D> items) {
        replaceItems(items);
    }

    public void setData(Collection<D> items) {
        replaceItems(items);
    }
}
