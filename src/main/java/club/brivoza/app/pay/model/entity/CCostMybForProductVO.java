/*
 * Request naming a product and its count, both kept as strings.
 */
package club.brivoza.app.pay.model.entity;

/**
 * 消糖支付请求实体
 * <p>
 * APP端使用MYB去获取物品的请求实体
 */

public class CCostMybForProductVO {
    public String productId;
    public String productCount;
}
