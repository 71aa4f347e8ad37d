// Stand-in for the app's fork of PhotoView 2.x (com.github.chrisbanes.photoview, JitPack only): the finger left
// the view (touch up or cancel), e.g. to end a long press.
package com.github.chrisbanes.photoview;

public interface OnTouchUpOrCancelListener {

    void onTouchUpOrCancel();
}
