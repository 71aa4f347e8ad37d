/*
 * Lists the review states of a badge application and gives each a display label through
 * getBadgeResultText.
 */
package club.brivoza.app.usercenter.model.entity;

import com.google.gson.annotations.SerializedName;

public enum BadgeResultEnum {


    /**
     * 审核中勋章
     */
    @SerializedName("pending")
    pending,

    /**
     * 审核通过
     */
    @SerializedName("pass")
    pass,

    /**
     * 审核失败
     */
    @SerializedName("fail")
    fail,

    /**
     * 审核拒绝
     */
    @SerializedName("refuse")
    refuse,

    /**
     * 审核未认证
     */
    @SerializedName("none")
    none;


    /**
     * Every constant has a case, so the initial value matters only if a constant is added without
     * one. A null argument throws NullPointerException at the switch.
     */
    public static String getBadgeResultText(BadgeResultEnum resultEnum) {
        String resultText = "未认证";

        switch (resultEnum) {
            case pending:
                resultText = "认证中";
                break;
            case pass:
                resultText = "已认证";
                break;
            // Fail shows a resubmit label, while refuse shows the failed label.
            case fail:
                resultText = "重审";
                break;
            case refuse:
                resultText = "认证失败";
                break;
            case none:
                resultText = "未认证";
                break;
        }

        return resultText;
    }
}
