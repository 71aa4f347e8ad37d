/*
 * Holds string keys for pay-module bus messages and extras, each the class name, a dot and a
 * suffix, so values never equal PayBroadcastActions' same-named keys.
 */
package club.brivoza.app.pay.common;

/**
 * 支付模块消息总线消息类型
 *
 */

public class PayEventActions {

    /**
     * Derived at class load, so a renamed package gives new key strings.
     */
    private static final String ACTION_PREFIX = PayEventActions.class.getName() + ".";

    public static final String PAY_SUCCESS = ACTION_PREFIX + "PAY_SUCCESS";
    public static final String PAY_FAIL = ACTION_PREFIX + "PAY_FAIL";
    public static final String PAY_CANCEL = ACTION_PREFIX + "PAY_CANCEL";

    public static final String SUGAR_CHANGE = ACTION_PREFIX + "SUGAR_CHANGE";

    public static final String EXTRA_RECEIPT_PHOTO = ACTION_PREFIX + "EXTRA_RECEIPT_PHOTO";

    public static final String EXTRA_RECEIPT_PHOTO_OWNER = ACTION_PREFIX + "EXTRA_RECEIPT_PHOTO_OWNER";

}
