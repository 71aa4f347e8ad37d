// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry): the layout as
// its listeners and headers see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Ends a running refresh: the header's onFinish delay passes, then the header closes. */
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    /** Opens the header and starts a refresh as if the user had pulled; false if refresh is off or one runs. */
    boolean autoRefresh();

    /** Opens the header and shows it refreshing without calling the listener. */
    boolean autoRefreshAnimationOnly();
}
