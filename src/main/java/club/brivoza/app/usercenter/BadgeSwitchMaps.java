package club.brivoza.app.usercenter;

import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum;


/**
 * Ordinal lookup tables for switching over {@link BadgeEnum} and {@link BadgeResultEnum}.
 */
public final class BadgeSwitchMaps {
    /**
     * Each table maps an enum ordinal to a 1-based case number, and 0 means no case. It is sized
     * from values().length, so adding constants never overflows it. Pending is ordinal 0 and pass
     * is 1, so this table is {0,1,0,0,0}.
     */
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum = new int[BadgeResultEnum.values().length];
    /**
     * pending maps to 2 and pass maps to 1, so this table is {2,1,0,0,0}.
     */
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$;
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$$;
    /**
     * Only four badges have cases here. realUser (ordinal 5) and all (ordinal 6) read 0, giving
     * {0,1,2,3,4,0,0}.
     */
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum;
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$;
    public static final int[] $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$;

    static {
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum[BadgeResultEnum.pass.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$ = new int[BadgeResultEnum.values().length];
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$[BadgeResultEnum.pass.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$[BadgeResultEnum.pending.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$$ = new int[BadgeResultEnum.values().length];
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$$[BadgeResultEnum.pass.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeResultEnum$$[BadgeResultEnum.pending.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum = new int[BadgeEnum.values().length];
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.faceValue.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.richProve.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.famousSchool.ordinal()] = 3;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum[BadgeEnum.powerV.ordinal()] = 4;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$ = new int[BadgeEnum.values().length];
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$[BadgeEnum.faceValue.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$[BadgeEnum.richProve.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$[BadgeEnum.famousSchool.ordinal()] = 3;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$[BadgeEnum.powerV.ordinal()] = 4;
        // This table covers every badge except all. The result is {2,3,4,5,6,1,0}, with realUser
        // at index 5 mapping to 1.
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$ = new int[BadgeEnum.values().length];
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.realUser.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.faceReal.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.faceValue.ordinal()] = 3;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.richProve.ordinal()] = 4;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.famousSchool.ordinal()] = 5;
        $SwitchMap$club$sugar5$app$usercenter$model$entity$BadgeEnum$$[BadgeEnum.powerV.ordinal()] = 6;
    }
}
