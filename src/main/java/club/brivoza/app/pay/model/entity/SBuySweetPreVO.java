/*
 * Server result giving a product ID with its needed count and price.
 */
package club.brivoza.app.pay.model.entity;

import com.ch.base.net.result.CommonResult;

public class SBuySweetPreVO implements CommonResult {
    public String productId;
    public int needProductCount;
    public int productPrice;
}
