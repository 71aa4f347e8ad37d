package club.brivoza.app.moment.model.entity;

/**
 * 动态评论回复类型
 */
public class MomentCommetReplyTypeConstant {
    /**
     * 普通评论
     */
    public static final String COMMENT = "comment";
    /**
     * 回复评论
     */
    public static final String REPLY = "reply";
    /**
     * 回复回复
     */
    public static final String SUB_REPLY = "subReply";
}
