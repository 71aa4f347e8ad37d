/*
 * Token request to spend candies on a product for a target user and session; the count is text,
 * greetType an int.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 请求参数：图片代表的产品号和消耗的糖果数
 *
 */

public class CCostMybForSendInchatVO extends BaseTokenParam implements JsonParam {

    public String productId;//产品号
    public String productCount;//糖
    public String targetUserId;//消费的用户
    public String sessionId;//会话ID
    public int greetType;//消费类型
}
