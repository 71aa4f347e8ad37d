package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * Info: 修改昵称
 */
public class GetUserNickNameUpdateParam extends BaseTokenParam {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
