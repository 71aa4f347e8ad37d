package club.brivoza.app.pay.common;

/**
 * 支付方式
 *
 */

public enum PayWay {
    /**
     * name() returns these exactly as written, so renaming a constant changes its text form.
     */
    zfb,//支付宝
    wx,//微信
    wallet,//糖果支付
    check,
}
