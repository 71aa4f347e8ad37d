package club.brivoza.app.moment.model.entity;

/**
 * 评论层级
 */
public enum EnumCommentLevel {
    /**
     * Declared from shallowest to deepest, so ordinal() grows with nesting depth.
     */
    COMMENT_MOMENT, // 对动态评论
    COMMENT_COMMENT, // 对评论评论
    REPLY_COMMENT_COMMENT // 对评论的评论评论
}
