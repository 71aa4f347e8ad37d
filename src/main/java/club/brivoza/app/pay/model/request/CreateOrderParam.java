/*
 * Token request to create an order from a product ID, a price type whose only value is red_packet,
 * and a nested red-packet body.
 */
package club.brivoza.app.pay.model.request;

import club.brivoza.app.pay.common.PriceType;
import club.brivoza.app.pay.model.entity.CRedPacketVO;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 创建商品订单请求参数
 *
 */

public class CreateOrderParam extends BaseTokenParam implements JsonParam {

    public CRedPacketVO redpacket;
    public String productId;        //商品ID
    public PriceType priceType;        //计费商品
}
