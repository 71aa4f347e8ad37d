package club.brivoza.app.pay.model.entity;

/**
 * 枚举支付页面来源：购买图片页，购买糖果页
 *
 */

public enum EnumPayFrom {
    /**
     * Declaration order fixes ordinal(), so add new sources at the end.
     */
    PIC,// 购买图片页
    SWEET,// 购买糖果页
}
