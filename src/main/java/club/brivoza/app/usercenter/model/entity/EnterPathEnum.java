/*
 * Lists the places a user can enter from, each serialized by Gson under its constant name, and
 * maps each to a display label.
 */
package club.brivoza.app.usercenter.model.entity;

import com.google.gson.annotations.SerializedName;

public enum EnterPathEnum {

    @SerializedName("moment")
    moment,

    @SerializedName("wishCard")
    wishCard,

    @SerializedName("userCard")
    userCard,

    @SerializedName("handMeList")
    handMeList,

    @SerializedName("likeMeList")
    likeMeList,


    @SerializedName("meHandList")
    meHandList,

    @SerializedName("meLikeList")
    meLikeList,

    @SerializedName("other")
    other;

    /**
     * A null argument throws NullPointerException at the switch.
     */
    public static String getEnterPathText(EnterPathEnum enterPathEnum) {
        // Starts as the same label that other and default give, so any constant without its own
        // case reads the same as other.
        String enterPathText = "其他";
        switch (enterPathEnum) {

            case moment:
                enterPathText = "显摆";
                break;
            case wishCard:
                enterPathText = "愿望卡";
                break;
            case userCard:
                enterPathText = "用户卡";
                break;
            case handMeList:
                enterPathText = "对我举手列表";
                break;
            case likeMeList:
                enterPathText = "对我感兴趣列表";
                break;
            case meHandList:
                enterPathText = "我的举手列表";
                break;
            case meLikeList:
                enterPathText = "我感兴趣列表";
                break;
            case other:
                enterPathText = "其他";
                break;
            // Reached only by constants added later without their own case.
            default:
                enterPathText = "其他";
        }
        return enterPathText;
    }
}
