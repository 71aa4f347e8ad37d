/*
 * Declares two no-argument callbacks, onRetry and onClear, for a caller to implement.
 */
package club.brivoza.app.club.ui.callback;

public interface ActionCallback {

    void onRetry();

    void onClear();
}
