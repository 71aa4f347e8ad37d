package club.brivoza.app.common.callback;

/**
 * A page that may take the back press before its activity does. Both answers default to false:
 * back goes on to the activity, and the page is not scrolled away from its top.
 */
public interface BackPressHandler {

    default boolean onBackPressed() {
        return false;
    }

    default boolean isCurrentChildScrollable() {
        return false;
    }
}
