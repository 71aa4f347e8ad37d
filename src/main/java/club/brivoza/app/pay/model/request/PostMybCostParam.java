/*
 * Token request to spend candies on a product, count sent as a string.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PostMybCostParam extends BaseTokenParam implements JsonParam {
    public String productId;  // 商品id
    public String productCount; // 商品数量

}
