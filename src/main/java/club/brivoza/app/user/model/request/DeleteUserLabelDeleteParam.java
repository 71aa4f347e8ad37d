package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * Info: 删除备注标签
 */
public class DeleteUserLabelDeleteParam extends BaseTokenParam {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
