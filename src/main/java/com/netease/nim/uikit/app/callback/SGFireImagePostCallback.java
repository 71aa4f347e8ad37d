/*
 * Listener that is given the resulting item when a fire image post succeeds.
 */
package com.netease.nim.uikit.app.callback;

import com.netease.nim.uikit.app.model.SGFireImageItem;

public interface SGFireImagePostCallback {
    void onFireImagePostSuccess(SGFireImageItem postItem);
}
