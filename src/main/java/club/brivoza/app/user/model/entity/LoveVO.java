/*
 * Serializable holder for love-test display data: the user's picture plus the target's love point
 * name, love point description and most-matched name. Each field is reached through a plain getter
 * and setter pair with no checks or defaults, so every value stays null until it is set.
 */
package club.brivoza.app.user.model.entity;

import java.io.Serializable;

public class LoveVO implements Serializable {
    private String userPic;
    private String targetLovePointName;

    private String targetLovePointDesc;

    private String targetMostMatchName;

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getTargetLovePointName() {
        return targetLovePointName;
    }

    public void setTargetLovePointName(String targetLovePointName) {
        this.targetLovePointName = targetLovePointName;
    }

    public String getTargetLovePointDesc() {
        return targetLovePointDesc;
    }

    public void setTargetLovePointDesc(String targetLovePointDesc) {
        this.targetLovePointDesc = targetLovePointDesc;
    }

    public String getTargetMostMatchName() {
        return targetMostMatchName;
    }

    public void setTargetMostMatchName(String targetMostMatchName) {
        this.targetMostMatchName = targetMostMatchName;
    }
}
