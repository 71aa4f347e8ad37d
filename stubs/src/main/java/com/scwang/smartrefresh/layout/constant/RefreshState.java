// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry): the refresh states
// that the layout passes to its header.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullDownCanceled,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish
}
