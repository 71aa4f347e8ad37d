/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number, so code
 * can branch with an int on a confirm-dialog button, a play status or a moment update type.
 */
package club.brivoza.app.moment.utils;

import club.brivoza.app.moment.model.entity.UpdateMomentType;
import club.brivoza.app.utils.audio.EnumPlayStatus;

import com.ch.chui.dialog.EnumConfirmDialogButton;

/**
 * 按对话框按钮、播放状态、动态更新类型分支时使用的序号映射表
 */
public final class ActionSwitchMaps {
    public static final int[] CONFIRM_BUTTON_CASES = new int[EnumConfirmDialogButton.values().length];
    public static final int[] PLAY_STATUS_CASES;
    public static final int[] UPDATE_MOMENT_TYPE_CASES;

    static {
        // Only RIGHT, PLAYING and VOTE are given case 1; every other ordinal keeps the array
        // default 0, which callers get as the fallback case.
        CONFIRM_BUTTON_CASES[EnumConfirmDialogButton.RIGHT.ordinal()] = 1;
        PLAY_STATUS_CASES = new int[EnumPlayStatus.values().length];
        PLAY_STATUS_CASES[EnumPlayStatus.PLAYING.ordinal()] = 1;
        UPDATE_MOMENT_TYPE_CASES = new int[UpdateMomentType.values().length];
        UPDATE_MOMENT_TYPE_CASES[UpdateMomentType.VOTE.ordinal()] = 1;
    }
}
