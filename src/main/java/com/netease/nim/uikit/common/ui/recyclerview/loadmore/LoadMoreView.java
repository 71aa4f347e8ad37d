package com.netease.nim.uikit.common.ui.recyclerview.loadmore;

/** The footer shown while a list loads its next page. */
public abstract class LoadMoreView {
    public abstract int getLayoutId();
}
