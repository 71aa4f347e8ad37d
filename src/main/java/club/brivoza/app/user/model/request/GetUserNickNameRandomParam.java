package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * Info: 随机昵称
 */
public class GetUserNickNameRandomParam extends BaseTokenParam {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
