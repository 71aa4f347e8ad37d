/*
 * Lists the channels through which a badge can be shown, each serialized by Gson under its own
 * constant name.
 */
package club.brivoza.app.usercenter.model.entity;

import com.google.gson.annotations.SerializedName;

public enum BadgeChannel {
    /**
     * 官方认证
     */
    @SerializedName("official")
    official,
    /**
     * 用户公开
     */
    @SerializedName("open")
    open,
    /**
     * 富豪认证
     */
    @SerializedName("rich")
    rich,
    /**
     * 无展示
     */
    @SerializedName("none")
    none
}
