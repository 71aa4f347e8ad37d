/*
 * Token request for a photo receipt, naming the product, the viewed user and the image ID.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 查看他人微信小票的请求实体
 *
 */

public class MybViewPhotoReceiptParam extends BaseTokenParam implements JsonParam {

    public String productId;//商品ID
    public String targetId;//被查看人目标ID

    public String imageId;
}
