package club.brivoza.app.pay.model.entity;

import java.io.Serializable;

/**
 * 发红包请求实体
 *
 */

public class CRedPacketVO implements Serializable {
    /**
     * Stays sgl unless a caller sets another type.
     */
    public RedPacketEnum type = RedPacketEnum.sgl;  //红包类型，默认单聊红包(sgl)
    public String toUserId; //接受人Id
    public String sessionId;    //会话Id
    public String title;    //红包标题
    public int price;   //红包的金额

    public enum RedPacketEnum {
        sgl,//单聊红包
        grp,//群红包
        vest_sgl,//马甲红包
    }
}
