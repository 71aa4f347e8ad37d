package club.brivoza.app.pay.common;

/**
 * 支付模块广播事件声明
 *
 */

public class PayBroadcastActions {

    /**
     * The full class-name prefix keeps these distinct from PayEventActions, e.g.
     * "club.brivoza.app.pay.common.PayBroadcastActions.PAY_SUCCESS". Moving the class changes every
     * value.
     */
    private static final String ACTION_PREFIX = PayBroadcastActions.class.getName() + ".";

    public static final String PAY_DATA = ACTION_PREFIX + "KEY_PAY_DATA";

    public static final String WX_PAY_SUCCESS = ACTION_PREFIX + "WX_PAY_SUCCESS";
    public static final String WX_PAY_CANCEL = ACTION_PREFIX + "WX_PAY_CANCEL";
    public static final String WX_PAY_FAIL = ACTION_PREFIX + "WX_PAY_FAIL";

    public static final String PAY_SUCCESS = ACTION_PREFIX + "PAY_SUCCESS";
    public static final String PAY_FAIL = ACTION_PREFIX + "PAY_FAIL";
    public static final String PAY_CANCEL = ACTION_PREFIX + "PAY_CANCEL";

}
