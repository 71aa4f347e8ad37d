/*
 * Holds action-name strings for payment success, failure, cancel and WX pay success, each prefixed
 * with this class's qualified name.
 */
package club.brivoza.app.pay.broadcast;

public class PayResultActions {
    /**
     * This prefix keeps these values distinct from the same-named constants in PayEventActions.
     */
    private static final String ACTION_PREFIX = PayResultActions.class.getName() + ".";

    public static final String ACTION_WX_PAY_SUCCESS = ACTION_PREFIX + "WX_PAY_SUCCESS";

    public static final String ACTION_PAY_SUCCESS = ACTION_PREFIX + "PAY_SUCCESS";

    public static final String ACTION_PAY_FAIL = ACTION_PREFIX + "PAY_FAIL";

    public static final String ACTION_PAY_CANCEL = ACTION_PREFIX + "PAY_CANCEL";
}
