package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 糖果屋列表请求参数
 */
public class GetMyBHouseListParam extends BaseTokenParam {

    private int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
