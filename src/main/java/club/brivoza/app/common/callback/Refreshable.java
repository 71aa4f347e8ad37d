package club.brivoza.app.common.callback;

/**
 * A page the tab host can refresh. Scrolling back to the top and a tap on the already selected
 * tab are optional: pages that have no list to scroll leave them out.
 */
public interface Refreshable {

    void onRefresh();

    default void scrollChildToTop() {
    }

    default void onReselected() {
    }
}
