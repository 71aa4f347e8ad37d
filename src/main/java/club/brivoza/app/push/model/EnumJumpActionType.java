/*
 * Lists the in-app destinations a push or IM message can jump to, each with a display label stored
 * in GIOname and read back through getName().
 */
package club.brivoza.app.push.model;

public enum EnumJumpActionType {
    USER_DETAIL("用户详情页"),
    MOMENT_DETAIL("显摆详情页"),

    SHARE_LOVE("其他"),
    SHARE_TEAM("其他"),
    MSG_CENTER_IM("其他"),
    MSG_CENTER_SYS("其他"),
    P2P_IM("其他"),

    /**
     * PushClickHandler sets this type for every push click that is not an sg_route, and the
     * attached MessageRedirect decides the destination. Its label is empty.
     */
    MAIN_REDIRECT(""),


    MY_INTEREST("感兴趣页"),
    CERT("其他"),
    REAL_CERT("其他"),
    ANDROID_SETTING("其他"),//跳转系统设置

    APPLY_TRUTH("其他"),
    APPLY_TRUTH_RESPOND("其他"),
    COTERIE("其他"), // 圈子
    UPLOAD_AVATAR("其他"), // 上传头像
    EDIT_INFO("其他"), // 完善资料


    MESSAGE_P2P("其他"),
    MESSAGE_SYSTEM("其他"),
    MOMENT_MY("其他"),
    USER_CENTER("其他"),
    POST_MOMENT_IMAGE("其他"),
    POST_MOMENT_VIDEO("其他"),
    POST_MOMENT_CURRENT("其他"),
    MY_WISH("其他"),
    MY_CARD("其他"),
    WISH_FOLLOWERS("其他"),  //想要围观列表
    WISH_HANDUPS("其他"),    //想要点赞列表
    INTERESTED_LIST("其他"), //感兴趣列表(多个用户)
    INTEREST_LIST("其他"),    //钱庄/显摆搜索
    MOMENT_SQUARE_NEARBY("其他"),    //附近显摆
    MOMENT_SQUARE_HOT("其他"),       //热门显摆
    MOMENT_SQUARE_RECOMMEND("其他"), //精选推荐
    MOMENT_SQUARE_NEWEST("其他"),    //最新显摆
    MOMENT_TOPIC("其他"),    //话题详情
    POST_WISH("其他"),    //表白好友
    GROUP_MESSAGE("系统消息"),    //群主通知消息
    SUGAR("其他"),    //糖豆充值
    CERTS_CENTER("其他"),    //认证中心
    MOMENT_INTEREST("其他"),    //显摆感兴趣
    SETTING("其他"),    //设置
    SYSTEM_MESSAGE_GROUP("其他"),//系统消息(分组)
    NONE("其他");

    /**
     * Set once in the constructor. Most constants share the same label, so it cannot tell
     * constants apart.
     */
    private final String GIOname;

    EnumJumpActionType(String name) {
        this.GIOname = name;
    }

    public String getName() {
        return GIOname;
    }
}
