/*
 * Network result describing a user before entering, with gender, identity, privacy flag and apply
 * state.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

public class SPreEnter implements CommonResult {

    public String gender;
    public String nickName;
    public String icon;
    public int userId;
    public boolean viewPrivacy;
    public int applyState;


    /**
     * Case-insensitive, so "FEMALE" counts; a null gender gives false.
     */
    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }
}
