package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import java.util.List;

/**
 * A multi-kind adapter that also fetches earlier items: when the first item shows, the fetch listener is asked
 * for the page before it (a chat's older messages).
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {
    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    private RequestFetchMoreListener fetchMoreListener;
    private boolean fetchMoreEnable;
    private boolean fetching;

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        fetchMoreListener = listener;
        fetchMoreEnable = listener != null;
    }

    /** Earlier items have come: they go before the rest; none means there is nothing earlier. */
    public void fetchMoreComplete(List<T> older) {
        fetching = false;
        if (older == null || older.isEmpty()) {
            fetchMoreEnable = false;
            return;
        }
        mData.addAll(0, older);
        notifyItemRangeInserted(getHeaderLayoutCount(), older.size());
    }

    @Override
    public void onBindViewHolder(K holder, int adapterPosition) {
        super.onBindViewHolder(holder, adapterPosition);
        if (adapterPosition == getHeaderLayoutCount() && fetchMoreEnable && !fetching && fetchMoreListener != null && recyclerView != null) {
            fetching = true;
            recyclerView.post(fetchMoreListener::onFetchMoreRequested);
        }
    }
}
