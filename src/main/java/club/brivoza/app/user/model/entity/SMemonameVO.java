package club.brivoza.app.user.model.entity;

import java.io.Serializable;

/**
 * 对某个用户的备注：备注名和描述。
 */
public class SMemonameVO implements Serializable {

    private String memoName;
    private String desc;

    public String getMemoName() {
        return memoName;
    }

    public String getDesc() {
        return desc;
    }
}
