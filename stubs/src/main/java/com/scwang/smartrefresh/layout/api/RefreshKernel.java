// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry): the handle a
// header gets in onInitialized.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {

    RefreshLayout getRefreshLayout();
}
