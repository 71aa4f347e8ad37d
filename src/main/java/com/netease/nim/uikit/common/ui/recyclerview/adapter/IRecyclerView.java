package com.netease.nim.uikit.common.ui.recyclerview.adapter;

/** What the click listener asks of an adapter. */
public interface IRecyclerView {
    int getHeaderLayoutCount();
}
