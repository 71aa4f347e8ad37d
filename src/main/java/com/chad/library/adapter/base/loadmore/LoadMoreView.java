package com.chad.library.adapter.base.loadmore;

import androidx.annotation.IdRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 加载更多的视图
 */

public abstract class LoadMoreView {

    /**
     * Codes are 1 default, 2 loading, 3 failed, 4 ended; starting at 1 shows none of the three
     * views.
     */
    private int loadMoreStatus = 1;
    private boolean loadMoreEndGone = false;

    /**
     * No check here; an unknown code makes convert leave all views as they were.
     */
    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        switch (loadMoreStatus) {
        case 2: // 加载中
            setLoadingVisible(holder, true);
            setLoadFailVisible(holder, false);
            setLoadEndVisible(holder, false);
            break;
        case 3: // 加载失败
            setLoadingVisible(holder, false);
            setLoadFailVisible(holder, true);
            setLoadEndVisible(holder, false);
            break;
        case 4: // 加载结束
            setLoadingVisible(holder, false);
            setLoadFailVisible(holder, false);
            setLoadEndVisible(holder, true);
            break;
        case 1: // 默认
            setLoadingVisible(holder, false);
            setLoadFailVisible(holder, false);
            setLoadEndVisible(holder, false);
            break;
        // Unknown status: holder visibility is left unchanged.
        default:
            break;
        }
    }

    /**
     * 根据类型设置 loading view
     *
     * @param holder BaseViewHolder
     * @param visible View display status
     */
    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(), visible);
    }

    /**
     * 根据类型设置 load fail view
     *
     * @param holder BaseViewHolder
     * @param visible View display status
     */
    private void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(), visible);
    }

    /**
     * 根据类型设置 load end view
     *
     * @param holder BaseViewHolder
     * @param visible View display status
     */
    private void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        // An id of 0 means there is no end view, so it is skipped.
        if (loadEndViewId != 0) {
            holder.setGone(loadEndViewId, visible);
        }
    }

    /**
     * 设置是否可以显示没有数据
     */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }
    /**
     * 加载完成是否隐藏
     *
     * @return 如果 end_view 为0 或设置了 loadMoreEndGone，就返回true; 否则，返回 false.
     */
    public final boolean isLoadEndGone() {
        // Example: end view id 0 makes this true even when loadMoreEndGone is false.
        return getLoadEndViewId() == 0 || loadMoreEndGone;
    }
    /***
     * 加载更多 view
     * @return
     */
    public abstract int getLayoutId();

    /**
     * loading view
     */
    @IdRes
    protected abstract int getLoadingViewId();

    /**
     * load fail view
     */
    @IdRes
    protected abstract int getLoadFailViewId();

    /**
     * load end view, you can return 0
     */
    @IdRes
    protected abstract int getLoadEndViewId();

}
