package com.netease.nim.uikit.app;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.loadmore.LoadMoreView;

/** The footer of the kit's lists while the next page loads. */
public class NIMLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.nim_load_more;
    }
}
