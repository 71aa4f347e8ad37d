/*
 * Listener handed the watched SGFireImageItem once that image is fired.
 */
package com.netease.nim.uikit.app.callback;

import com.netease.nim.uikit.app.model.SGFireImageItem;

public interface SGFireImageWatchCallback {
    void onImageFired(SGFireImageItem watchItem);
}
