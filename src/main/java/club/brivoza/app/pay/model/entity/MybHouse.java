package club.brivoza.app.pay.model.entity;

import java.io.Serializable;

/**
 * 糖果屋商品：可用糖果兑换的礼物
 */
public class MybHouse implements Serializable {

    private String id;
    private String name;
    private String image;
    /**
     * 兑换所需糖果数，以文本返回
     */
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
