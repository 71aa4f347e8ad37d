/*
 * Names the badge kinds a user can hold and turns them into display text. getBadgeTips passes each
 * raw string through getBadgeEnum to get a constant, then through getBadgeText to get a label. It
 * joins the non-empty labels with "/".
 */
package club.brivoza.app.usercenter.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public enum BadgeEnum {

    /**
     * 头像认证
     */
    @SerializedName("faceReal")
    faceReal,

    /**
     * 颜值认证
     */
    @SerializedName("faceValue")
    faceValue,

    /**
     * 富豪证明
     */
    @SerializedName("richProve")
    richProve,

    /**
     * 名校认证
     */
    @SerializedName("famousSchool")
    famousSchool,

    /**
     * 大V证明
     */
    @SerializedName("powerV")
    powerV,

    /**
     * 实名认证
     */
    @SerializedName("realUser")
    realUser,


    /**
     * Has no case in getBadgeText, so its label is empty and getBadgeTips skips it.
     */
    @SerializedName("")
    all;

    /**
     * Unmatched constants keep the initial empty string. A null argument throws
     * NullPointerException at the switch.
     */
    public static String getBadgeText(BadgeEnum badgeEnum) {
        String badgeText = "";
        switch (badgeEnum) {
            case realUser:
                badgeText = "真人识别";
                break;
            case faceReal:
                badgeText = "头像";
                break;
            case faceValue:
                badgeText = "颜值";
                break;
            case richProve:
                badgeText = "财富";
                break;
            case powerV:
                badgeText = "大V";
                break;
            case famousSchool:
                badgeText = "名校";
                break;
        }
        return badgeText;
    }

    /**
     * Compares against toString(), which is the constant name here, not the SerializedName value.
     * Any unknown string gives null, and a null badge throws on equals.
     */
    private static BadgeEnum getBadgeEnum(String badge) {
        if (badge.equals(realUser.toString())) {
            return BadgeEnum.realUser;
        } else if (badge.equals(faceReal.toString())) {
            return BadgeEnum.faceReal;
        } else if (badge.equals(faceValue.toString())) {
            return BadgeEnum.faceValue;
        } else if (badge.equals(richProve.toString())) {
            return BadgeEnum.richProve;
        } else if (badge.equals(famousSchool.toString())) {
            return BadgeEnum.famousSchool;
        } else if (badge.equals(powerV.toString())) {
            return BadgeEnum.powerV;
        } else if (badge.equals(all.toString())) {
            return BadgeEnum.all;
        }
        return null;
    }

    /**
     * For example, {"faceValue", "bogus", "powerV"} builds "颜值/大V/", which is trimmed to "颜值/大V".
     * A null or empty array returns "".
     */
    public static String getBadgeTips(String[] badges) {
        String txt = "";
        if (badges != null && badges.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (String badge : badges) {
                BadgeEnum badgeEnum = BadgeEnum.getBadgeEnum(badge);
                // Unknown strings, and constants whose label is empty, add nothing to the builder.
                if (badgeEnum != null && !TextUtils.isEmpty(BadgeEnum.getBadgeText(badgeEnum))) {
                    builder.append(BadgeEnum.getBadgeText(badgeEnum)).append("/");
                }
            }
            if (builder.length() > 0) {
                // Drops the trailing "/" left by the last append.
                txt = builder.substring(0, builder.length() - 1);
            } else {
                txt = builder.toString();
            }
        }
        return txt;

    }

}
