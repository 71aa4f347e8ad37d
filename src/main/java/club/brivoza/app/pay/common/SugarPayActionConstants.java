/*
 * Names the broadcast actions and an extra key for the sugar payment screens, each made unique by
 * a class-name prefix.
 */
package club.brivoza.app.pay.common;

public class SugarPayActionConstants {
    /**
     * Actions read like "club.brivoza.app.pay.common.SugarPayActionConstants.SUGAR_CHANGE";
     * PayController sends SUGAR_CHANGE after a withdrawal succeeds.
     */
    private static final String PREFIX = SugarPayActionConstants.class.getName() + ".";

    public static final String PAY_SUCCESS = PREFIX + "PAY_SUCCESS";
    public static final String PAY_FAIL = PREFIX + "PAY_FAIL";

    public static final String PAY_CANCEL = PREFIX + "PAY_CANCEL";
    public static final String SUGAR_CHANGE = PREFIX + "SUGAR_CHANGE";
    /**
     * Shares the prefix with the actions, so this key cannot clash with plain extra names such as
     * "EXTRA_DATA".
     */
    public static final String EXTRA_RECEIPT_PHOTO = PREFIX + "EXTRA_RECEIPT_PHOTO";

}
