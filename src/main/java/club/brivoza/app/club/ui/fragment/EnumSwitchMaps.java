/*
 * Maps enum ordinals to small case numbers so other code can switch on an int. Each table is sized
 * to its enum's value count. Listed constants get 1, 2 or 3, and every other ordinal stays 0.
 */
package club.brivoza.app.club.ui.fragment;

import club.brivoza.app.common.constants.UploadImageTypeEnum;

import com.ch.chui.dialog.EnumConfirmDialogButton;

/**
 * 枚举 switch 使用的序号映射表
 */
public final class EnumSwitchMaps {
    public static final int[] UPLOAD_IMAGE_TYPE_CASES = new int[UploadImageTypeEnum.values().length];
    public static final int[] CONFIRM_BUTTON_CASES;

    static {
        UPLOAD_IMAGE_TYPE_CASES[UploadImageTypeEnum.normal.ordinal()] = 1;
        UPLOAD_IMAGE_TYPE_CASES[UploadImageTypeEnum.original.ordinal()] = 2;
        UPLOAD_IMAGE_TYPE_CASES[UploadImageTypeEnum.video.ordinal()] = 3;
        CONFIRM_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
    }
}
