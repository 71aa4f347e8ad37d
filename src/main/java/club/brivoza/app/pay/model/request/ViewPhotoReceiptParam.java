/*
 * Token request to view receipts for one user's image ID.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 查看他人微信小票的请求实体
 *
 */

public class ViewPhotoReceiptParam extends BaseTokenParam {

    public String targetId;//被查看人目标ID

    public String imageId;
}
