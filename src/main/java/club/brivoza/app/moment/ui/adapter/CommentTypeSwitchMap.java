/*
 * Array indexed by EnumCommentType ordinal: WORDS maps to 1, VOICE maps to 2, and any other
 * constant keeps the default 0.
 */
package club.brivoza.app.moment.ui.adapter;

import club.brivoza.app.moment.model.menum.EnumCommentType;

/**
 * Maps {@link EnumCommentType} ordinals to switch case indices.
 */
public final class CommentTypeSwitchMap {
    public static final int[] COMMENT_TYPE_CASES = new int[EnumCommentType.values().length];

    static {
        COMMENT_TYPE_CASES[EnumCommentType.WORDS.ordinal()] = 1;
        COMMENT_TYPE_CASES[EnumCommentType.VOICE.ordinal()] = 2;
    }
}
