package club.brivoza.app.user.model.entity;

import java.io.Serializable;

/**
 * 用户摘要（求真心列表）。
 */
public class SUserSimpleVO implements Serializable {

    public String id;
    public String icon;
    public String nickname;
    public String certMode;
    public String gender;

    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }
}
