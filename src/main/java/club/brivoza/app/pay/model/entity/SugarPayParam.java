/*
 * Serializable bundle describing a candy payment: product, cost, count, target user and session.
 */
package club.brivoza.app.pay.model.entity;

import java.io.Serializable;

/**
 * 支付参数实体类
 *
 */

public class SugarPayParam implements Serializable {

    public String myb;
    public String name;//商品的名称
    public int costCandys;//所花费的糖果数
    public String targetId;//消费的用户
    public String sessionId;//会话ID
    public String productId;//商品的ID
    public Object payObject;//实际支付对应的实体商品
    public String targetUserId;//目标用户
    public int productCount;//商品数量

    public SugarPayParam() {
    }

    /**
     * Sets only myb and productId; every other field keeps its default, null or zero, until
     * assigned.
     */
    public SugarPayParam(final String myb, final String productId) {
        this.myb = myb;
        this.productId = productId;
    }
}
