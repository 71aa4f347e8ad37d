package com.ch.chui.widget.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list: header views, one view per adapter item, then footer views, in a row that
 * scrolls sideways. Positions passed to the click listener count the headers, as in ListView.
 */
public class HListView extends AdapterView<ListAdapter> {
    private final HorizontalScrollView scrollView;
    private final LinearLayout row;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addHeaderView(View view) {
        headers.add(view);
        fill();
    }

    public void addFooterView(View view) {
        footers.add(view);
        fill();
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (scrollView != null) {
            scrollView.setHorizontalScrollBarEnabled(enabled);
        }
    }

    /** Scrolls so the view at this position (headers counted) comes into sight. */
    public void smoothScrollToPosition(final int position) {
        post(() -> {
            if (position >= 0 && position < row.getChildCount()) {
                scrollView.smoothScrollTo(row.getChildAt(position).getLeft(), 0);
            }
        });
    }

    private void fill() {
        row.removeAllViews();
        for (View header : headers) {
            addRowView(header, -1);
        }
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addRowView(adapter.getView(i, null, row), headers.size() + i);
        }
        for (View footer : footers) {
            addRowView(footer, -1);
        }
    }

    private void addRowView(final View view, final int position) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (position >= 0) {
            view.setOnClickListener(v -> {
                if (isEnabled()) {
                    int item = position - headers.size();
                    performItemClick(v, position, adapter.getItemId(item));
                }
            });
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        row.addView(view, lp != null ? new LinearLayout.LayoutParams(lp.width, lp.height)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
