/*
 * Network result pairing a user's labels with a memo name entry, each behind a plain getter and
 * setter. Neither field has a default, so both stay null until set.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SMemoLabelVO implements CommonResult {

    private ArrayList<SUserLabelVO> labels;

    public ArrayList<SUserLabelVO> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<SUserLabelVO> labels) {
        this.labels = labels;
    }

    private SMemonameVO memo;

    public SMemonameVO getMemo() {
        return memo;
    }

    public void setMemo(SMemonameVO memo) {
        this.memo = memo;
    }
}
