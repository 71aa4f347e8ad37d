package club.brivoza.app.pay.common;

/**
 * Groups the pay-purpose codes and the broadcast actions used around a payment's outcome.
 */
public class PayActionConstants {
    /**
     * The purpose codes are plain ints; PayFlow copies a product's payForWhat onto its order
     * before payment.
     */
    public static final int PAY_FOR_CERT = 1;
    public static final int PAY_FOR_MYB = 2;
    public static final int PAY_FOR_VIP = 2;
    public static final int PAY_FOR_CONTACT = 3;
    public static final int PAY_FOR_FEEVIEW = 4;
    public static final int PAY_FOR_FEEVIEW_FAV = 5;
    public static final int PAY_FOR_MALE_RELEASE_BC = 6;
    public static final int PAY_FOR_DEPOSIT= 6;
    public static final int PAY_FOR_FEMALE_RELEASE_BC = 7;
    public static final int PAY_FOR_VIP_REG = 12;

    /**
     * Prefixing with the fully qualified class name keeps PAY_FAIL and PAY_CANCEL apart from
     * SugarPayActionConstants' actions of the same short name.
     */
    private static final String PREFIX = PayActionConstants.class.getName() + ".";

    /**
     * The action PayTypeActivity sends for a paid order (PayBroadcastActions.PAY_SUCCESS), which
     * differs from SugarPayActionConstants.PAY_SUCCESS.
     */
    public static final String PAY_SUCCESS = PayBroadcastActions.PAY_SUCCESS;
    public static final String PAY_FAIL = PREFIX + "PAY_FAIL";

    public static final String PAY_CANCEL = PREFIX + "PAY_CANCEL";



}
