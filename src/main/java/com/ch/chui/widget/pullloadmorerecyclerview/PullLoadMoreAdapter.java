/*
 * Base RecyclerView adapter whose items live in one list that subclasses read through mData or
 * getItemData, while addData appends a page and refreshes every row.
 */
package com.ch.chui.widget.pullloadmorerecyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullLoadMoreAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<D> mData = new ArrayList<>();

    /**
     * Empties the list without notifying the view; the next non-null addData call refreshes it.
     */
    public void clearData() {
        mData.clear();
    }

    public void addData(List<D> list) {
        if (list != null) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public D getItemData(int position) {
        return mData != null ? mData.get(position) : null;
    }

    public List<D> getDatas() {
        return mData;
    }
}
