/*
 * Callbacks a gallery page gets when shown, hidden or recycled.
 */
package club.brivoza.app.common.ui.adapter;

public interface GalleryPageView {
    void onPageShow();

    void onPageHide();

    void onPageRecycle();
}
