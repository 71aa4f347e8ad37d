package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 糖果屋兑换下单参数
 */
public class CMybHouseOrderVO extends BaseTokenParam implements JsonParam {

    private String giftId;
    private String attn;          //收货人
    private String shippingAddr;  //收货地址
    private String phone;         //收货人电话

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setAttn(String attn) {
        this.attn = attn;
    }

    public void setShippingAddr(String shippingAddr) {
        this.shippingAddr = shippingAddr;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
