/*
 * Callback for reloading content and for scrolling back to the top.
 */
package club.brivoza.app.common.callback;

public interface RefreshListener {
    
    void onRefresh();

    void toTop();
    
}
