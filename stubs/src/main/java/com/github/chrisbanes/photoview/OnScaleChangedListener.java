// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, JitPack only): each step of a zoom, with the
// factor of that step and its focus point.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
