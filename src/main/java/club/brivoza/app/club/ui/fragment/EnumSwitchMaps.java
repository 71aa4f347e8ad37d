package club.brivoza.app.club.ui.fragment;

import club.brivoza.app.common.constants.UploadImageTypeEnum;

import com.ch.chui.dialog.EnumConfirmDialogButton;

/**
 * 枚举 switch 使用的序号映射表
 */
public final class EnumSwitchMaps {
    /**
     * Indexed by enum ordinal and holding a case number. Any constant not set below stays 0 and
     * matches no case.
     */
    public static final int[] $SwitchMap$club$sugar5$app$common$constants$UploadImageTypeEnum = new int[UploadImageTypeEnum.values().length];
    public static final int[] $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton;

    static {
        $SwitchMap$club$sugar5$app$common$constants$UploadImageTypeEnum[UploadImageTypeEnum.normal.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$common$constants$UploadImageTypeEnum[UploadImageTypeEnum.original.ordinal()] = 2;
        $SwitchMap$club$sugar5$app$common$constants$UploadImageTypeEnum[UploadImageTypeEnum.video.ordinal()] = 3;
        // Only RIGHT gets a case number, so every other button maps to 0.
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton = new int[EnumConfirmDialogButton.values().length];
        $SwitchMap$com$ch$chui$dialog$EnumConfirmDialogButton[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
    }
}
