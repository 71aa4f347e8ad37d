/*
 * Callbacks that a burn-image page sends to its host about presses and loading.
 */
package club.brivoza.app.common.fireimage;

public interface BurnImageListener {
    void onLongClickImage();
    void onImageReady();
    void onImageStartLoad(FireImageCallback callback);
    void onImageFailedLoad();
    void onClickUp();
}
