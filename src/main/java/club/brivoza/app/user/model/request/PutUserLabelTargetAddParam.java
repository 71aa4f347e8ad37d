/*
 * JSON request that adds target users to one label by id. targetIds has no default, so
 * getTargetIds returns null until setTargetIds is called, and callers must supply a list before
 * adding to it.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

/**
 * Info:收藏用户
 */
public class PutUserLabelTargetAddParam extends BaseTokenParam implements JsonParam{

    private String labelId;
    private ArrayList<String> targetIds;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public ArrayList<String> getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(ArrayList<String> targetIds) {
        this.targetIds = targetIds;
    }
}
