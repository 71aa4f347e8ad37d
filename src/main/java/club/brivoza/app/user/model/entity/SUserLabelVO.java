package club.brivoza.app.user.model.entity;

import club.brivoza.app.user.model.result.LabelTargetResult;

import com.ch.base.net.result.CommonResult;

import java.io.Serializable;

/**
 * 备注标签：id、名称和标签下的用户。两个标签的 id 相同即为同一标签；新建还未保存的标签没有 id，按名称比较。
 */
public class SUserLabelVO implements CommonResult, Serializable {

    private String labelId;
    private String labelName;
    private LabelTargetResult labelTargetResult;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public LabelTargetResult getLabelTargetResult() {
        return labelTargetResult;
    }

    public void setLabelTargetResult(LabelTargetResult labelTargetResult) {
        this.labelTargetResult = labelTargetResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SUserLabelVO)) return false;
        SUserLabelVO other = (SUserLabelVO) o;
        if (labelId != null || other.labelId != null) {
            return labelId != null && labelId.equals(other.labelId);
        }
        return labelName != null && labelName.equals(other.labelName);
    }

    @Override
    public int hashCode() {
        return labelId != null ? labelId.hashCode() : (labelName != null ? labelName.hashCode() : 0);
    }
}
