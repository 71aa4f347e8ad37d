/*
 * JSON request that sets a memo name and description for one target user, exposed through plain
 * getters and setters. All three fields start null and nothing here checks them, so a caller that
 * sets only one sends the others unset.
 */
package club.brivoza.app.user.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PutUserLabelMemoParam extends BaseTokenParam implements JsonParam{

    private String memoname;
    private String desc;
    private String targetId;

    public String getMemoname() {
        return memoname;
    }

    public void setMemoname(String memoname) {
        this.memoname = memoname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
