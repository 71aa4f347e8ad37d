package club.brivoza.app.usercenter.ui.badge;

import club.brivoza.app.usercenter.model.entity.BadgeEnum;

/**
 *
 * 徽章数据处理映射关系
 *
 */

public final class BadgeSwitchMap {
    /**
     * Read by constant ordinal, so it stays correct if BadgeEnum is reordered. Each listed
     * constant gets a distinct code from 1 to 6; a constant not listed here reads as 0.
     */
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum = new int[BadgeEnum.values().length];

    static {
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.realUser.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.faceReal.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.faceValue.ordinal()] = 3;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.richProve.ordinal()] = 4;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.famousSchool.ordinal()] = 5;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.powerV.ordinal()] = 6;
    }
}
