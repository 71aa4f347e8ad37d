package club.brivoza.app.common.fireimage;

/**
 * Called by the host once the server has accepted the view of a burn image, so the page may load
 * the original.
 */
public interface FireImageCallback {
    void onReady();
}
