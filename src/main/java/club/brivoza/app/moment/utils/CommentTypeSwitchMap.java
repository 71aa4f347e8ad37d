package club.brivoza.app.moment.utils;

import club.brivoza.app.moment.model.menum.EnumCommentType;

/**
 * 按评论类型分支时使用的序号映射表
 */
public final class CommentTypeSwitchMap {
    /**
     * Indexed by EnumCommentType ordinal. WORDS gives 1, VOICE gives 2, and every other constant
     * stays 0.
     */
    public static final int[] $SwitchMap$club$sugar5$app$moment$model$menum$EnumCommentType = new int[EnumCommentType.values().length];

    static {
        $SwitchMap$club$sugar5$app$moment$model$menum$EnumCommentType[EnumCommentType.WORDS.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$moment$model$menum$EnumCommentType[EnumCommentType.VOICE.ordinal()] = 2;
    }
}
