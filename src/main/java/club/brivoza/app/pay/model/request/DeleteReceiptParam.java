/*
 * Token request to delete one receipt, identified with the viewed user's ID and an image ID.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 删除小票的请求实体
 *
 */

public class DeleteReceiptParam extends BaseTokenParam implements JsonParam {

    public String targetId;//被查看的用户
    public String receipt;//小票

    public String imageId;
}
