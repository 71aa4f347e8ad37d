/*
 * Maps a comment type's ordinal to a case number: WORDS gives 1, VOICE gives 2, any other type
 * keeps 0.
 */
package club.brivoza.app.moment.utils;

import club.brivoza.app.moment.model.menum.EnumCommentType;

/**
 * 按评论类型分支时使用的序号映射表
 */
public final class CommentTypeSwitchMap {
    public static final int[] COMMENT_TYPE_CASES = new int[EnumCommentType.values().length];

    static {
        COMMENT_TYPE_CASES[EnumCommentType.WORDS.ordinal()] = 1;
        COMMENT_TYPE_CASES[EnumCommentType.VOICE.ordinal()] = 2;
    }
}
