/*
 * Describes where tapping a message or push should lead: a redirect type plus the ids, tab, title,
 * group and apply state that the target screen needs. It is Serializable so it can travel inside
 * the message items that hold it. The nested enum turns incoming type strings into constants and
 * falls back to none for null or unknown names, so an unrecognized type never raises an exception
 * in the caller.
 */
package club.brivoza.app.user.model.entity;

import club.brivoza.app.moment.model.entity.SMomentTabVO;

import java.io.Serializable;

public class MessageRedirect implements Serializable {
    public RedirectType type;

    public String userId;
    public String momentId;
    public String targetId;
    public String commentId;
    public String parentCommentId;
    public String msgType;

    /*"my_complain":我的举报
    *"customer":在线客服
    * */
    public String tab;
    public String tabNew;
    public String title;

    public SMomentTabVO coterie;


    /*1== 进群，2== 拒绝进群*/
    public int applyState;
    public boolean viewPrivacy;

    public MessageRedirect() {
    }

    /**
     * Each constant's value equals its own name, which is what lets getEnum rely on valueOf
     * instead of comparing values.
     */
    public enum RedirectType {

        none("none"),

        @Deprecated
        male_detail("male_detail"),//男生详情
        @Deprecated
        female_detail("female_detail"),//女生详情

        certification("certification"),//通用认证，图像认证之类
        my_myb("my_myb"),//我的米宝
        kefu("kefu"),//客服

        moment_detail("moment_detail"),//动态详情
        privacy_detail("privacy_detail"),//隐私详情
        my_sweet("my_sweet"), //Sugar我的甜度
        comment_detail("comment_detail"),//评论详情
        wallet_detail("wallet_detail"),//海螺我的钱包页面
        recommend("recommend"),//推荐页五个人
        arrange_home("arrange_home"),//约页面
        user_detail("user_detail"), //APP用户详情页
        moment_home("moment_home"),//动态首页
        moment_coterie("moment_coterie"),//动态社圈
        sys_message("sys_message"),//系统消息
        awake_app("awake_app"),//唤醒APP，什么都不做默认打开应用即可
        imteam_detail("imteam_detail"),//群组
        msg_vest_chat("msg_vest_chat"),//假用户聊天
        msg_chat("msg_chat"),//真用户聊天
        my_interest("my_interest"),//我的关注
        revive_moment_pic("revive_moment_pic"),//脸美动态图片
        revive_moment_pic_register("revive_moment_pic_register"),//脸美动态图片
        wish_detail("wish_detail"),
        wish_fire_warn("wish_fire_warn"),
        apply_truth("apply_truth"),//实物认证
        apply_truth_respond("apply_truth_respond"),//实物认证回复
        icon_success("icon_success"), //成为达人成功
        group_message("group_message"),//管理群组
        my_wish("my_wish"),//我的心愿
        sg_route("sg_route"),//Sugar系统路由，统一使用route跳地址
        upload_image("upload_image"),//男生强制上传图片
        ;

        private final String value;

        RedirectType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Example: "moment_detail" gives moment_detail; "Moment_Detail" gives none, because
         * valueOf is case-sensitive; null gives none without reaching valueOf, which would throw
         * NullPointerException.
         */
        public static RedirectType getEnum(String name) {
            if (name == null) {
                return RedirectType.none;
            }
            RedirectType redirectType;
            try {
                redirectType = valueOf(name);
            } catch (IllegalArgumentException e) {
                redirectType = RedirectType.none;
            }
            return redirectType;
        }

    }
}
