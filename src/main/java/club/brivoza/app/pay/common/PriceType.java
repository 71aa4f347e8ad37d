package club.brivoza.app.pay.common;

/**
 * 订单支付商品类型
 *
 */

public enum PriceType {
    /**
     * This is the only constant, so CreateOrderParam.priceType can only be red_packet or null.
     */
    red_packet,//发红包
}
