/*
 * Maps each listed badge constant's ordinal to a case number from 1 to 6, so badge handling can
 * switch on a plain int; entries for constants not listed keep the default 0.
 */
package club.brivoza.app.usercenter.ui.badge;

import club.brivoza.app.usercenter.model.entity.BadgeEnum;

/**
 *
 * 徽章数据处理映射关系
 *
 */

public final class BadgeSwitchMap {
    /**
     * Sized from the enum's own length, so every badge ordinal is a valid index.
     */
    public static final int[] ALL_BADGE_CASES = new int[BadgeEnum.values().length];

    static {
        ALL_BADGE_CASES[BadgeEnum.realUser.ordinal()] = 1;
        ALL_BADGE_CASES[BadgeEnum.faceReal.ordinal()] = 2;
        ALL_BADGE_CASES[BadgeEnum.faceValue.ordinal()] = 3;
        ALL_BADGE_CASES[BadgeEnum.richProve.ordinal()] = 4;
        ALL_BADGE_CASES[BadgeEnum.famousSchool.ordinal()] = 5;
        ALL_BADGE_CASES[BadgeEnum.powerV.ordinal()] = 6;
    }
}
