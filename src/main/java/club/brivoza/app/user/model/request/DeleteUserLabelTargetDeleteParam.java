/*
 * Token-carrying request that pairs a label id with a target id through plain getters and setters;
 * both fields start null and nothing here validates them.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class DeleteUserLabelTargetDeleteParam extends BaseTokenParam{
    private String labelId;
    private String targetId;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
