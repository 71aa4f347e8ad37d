package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * Info: 查询对某个用户的备注和标签
 */
public class GetUserLabelMemoLabelsParam extends BaseTokenParam {

    private String targetId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
