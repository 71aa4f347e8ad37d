/*
 * Holds string constants naming payment-outcome and sugar-change actions, plus a receipt-photo
 * extra key, each prefixed with this class's fully qualified name.
 */
package club.brivoza.app.pay.broadcast;

public class PayEventActions {
    /**
     * For example, ACTION_PAY_SUCCESS becomes
     * "club.brivoza.app.pay.broadcast.PayEventActions.PAY_SUCCESS".
     */
    private static final String ACTION_PREFIX = PayEventActions.class.getName() + ".";

    public static final String ACTION_PAY_SUCCESS = ACTION_PREFIX + "PAY_SUCCESS";

    public static final String ACTION_PAY_FAIL = ACTION_PREFIX + "PAY_FAIL";

    public static final String ACTION_PAY_CANCEL = ACTION_PREFIX + "PAY_CANCEL";

    public static final String ACTION_SUGAR_CHANGE = ACTION_PREFIX + "SUGAR_CHANGE";

    public static final String EXTRA_RECEIPT_PHOTO = ACTION_PREFIX + "EXTRA_RECEIPT_PHOTO";

}
