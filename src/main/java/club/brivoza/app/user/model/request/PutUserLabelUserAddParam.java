package club.brivoza.app.user.model.request;

import java.util.ArrayList;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * Info: 给用户设置标签（按标签名）
 */
public class PutUserLabelUserAddParam extends BaseTokenParam implements JsonParam {

    private String targetId;

    private ArrayList<String> labelNames;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public ArrayList<String> getLabelNames() {
        return labelNames;
    }

    public void setLabelNames(ArrayList<String> labelNames) {
        this.labelNames = labelNames;
    }
}
