/*
 * Token request carrying a single sweetAction string, set by the second constructor or left null
 * by the empty one.
 */
package club.brivoza.app.pay.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

//获取首刀价格 的请求实体类
public class PostSweetBuySweetPreParam extends BaseTokenParam implements JsonParam {

    public PostSweetBuySweetPreParam() {
    }

    public PostSweetBuySweetPreParam(String sweetAction) {
        this.sweetAction = sweetAction;
    }

    public String sweetAction;
}
