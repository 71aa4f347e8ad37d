package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 新建备注标签
 */
public class PutUserLabelAddParam extends BaseTokenParam implements JsonParam {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
