/*
 * Serializable product entry with an int productId and string titles, prices and Apple-specific
 * IDs and prices.
 */
package club.brivoza.app.pay.model.entity;

import java.io.Serializable;

/**
 * 购买商品的实体
 *
 */

public class SProductItemVO implements Serializable {
    public int productId;
    public String title;
    public String price;
    public String appleProductId;
    public String applePrice;
    public String extra;
    public int    payForWhat;//   产品用来购买什么

}
